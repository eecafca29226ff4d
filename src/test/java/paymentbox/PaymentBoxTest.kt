/*
 * Checks the payment box that PaymentBoxFactory builds for service credits. store puts methods
 * into the backend by id. box creates a box and waits until its state leaves Loading, so each
 * assertion reads a settled state.
 */
package paymentbox

import app.payment.PaymentBackendTest
import com.dormeria.lib.api.v1.models.ApiPaymentMethodResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import paymentinfo.PaymentMethodInfo
import payments.ItemType
import payments.PaymentMethod
import java.time.YearMonth

/** The payment box offers the stored methods that the purchase allows, with the preferred one selected. */
class PaymentBoxTest : PaymentBackendTest() {

    private val card = PaymentMethod.CreditCardMethod("card-1", "(Visa*4242)", YearMonth.of(2030, 3))

    /**
     * Requires every response to carry an id; a second method with the same id replaces the first.
     */
    private fun store(vararg methods: ApiPaymentMethodResponse) = methods.forEach { backend.paymentMethods[it.id!!] = it }

    private fun box(chargeable: Boolean = true) = PaymentBoxFactory.create(ItemType.SERVICE_CREDITS, chargeable).paymentBox()
        .also { box -> waitFor { box.state.value != PaymentBoxState.Loading } }

    @Test
    fun offersTheAllowedMethodsWithThePreferredOneSelected() {
        store(
            ApiPaymentMethodResponse("card-1", "card", "(Visa*4242)", 3, 2030),
            ApiPaymentMethodResponse("paypal-1", "paypal", "me@example.com", null, null),
            ApiPaymentMethodResponse("sepa-1", "sepa_debit", "DE89", null, null),
        )
        // The selector's choice decides which item starts out selected.
        payments.selector().select(PaymentMethod.SepaMethod)
        val box = box()
        val ready = box.state.value as PaymentBoxState.Ready
        // The PayPal method is dropped. The card becomes a CreditCardMethod with expiry 2030-03,
        // and the SEPA response becomes the SepaMethod object.
        assertEquals(listOf(card, PaymentMethod.SepaMethod), ready.items.map { it.paymentMethod })
        assertEquals(listOf("(Visa*4242)", "SEPA Direct Debit"), ready.items.map { it.text.resolve(context) })
        assertEquals(PaymentMethod.SepaMethod, ready.selectedItem.paymentMethod)
        box.select(ready.items[0])
        // Selecting changes only selectedItem; the items stay as they were.
        assertEquals(ready.copy(selectedItem = ready.items[0]), box.state.value)
    }

    @Test
    fun withoutAllowedMethodsItOffersNoneUnlessNothingIsCharged() {
        store(ApiPaymentMethodResponse("paypal-1", "paypal", "me@example.com", null, null))
        val loading = PaymentBoxFactory.create(ItemType.SERVICE_CREDITS, true).paymentBox()
        // Read before loading has finished, the box refuses a selection with
        // IllegalStateException.
        assertThrows(IllegalStateException::class.java) { loading.select(PaymentMethodInfo(card, message.ErrorMessage.None)) }
        // With only PayPal stored, which service credits don't allow, the state is
        // NoPaymentMethodsAvailable. A purchase that charges nothing gives NotChargeable instead.
        assertEquals(PaymentBoxState.NoPaymentMethodsAvailable, box().state.value)
        assertEquals(PaymentBoxState.NotChargeable, box(chargeable = false).state.value)
    }
}
