/*
 * Builds the payment screen's component from the payment backend test's graph with a price of 1250
 * EUR. It then checks the price text and the order of the listed methods once a preferred method
 * is selected.
 */
package app.screen

import app.payment.PaymentBackendTest
import com.dormeria.lib.api.v1.models.ApiPaymentMethodResponse
import kotlinx.coroutines.flow.first
import org.junit.Assert.assertEquals
import org.junit.Test
import paymentscreen.ScreenModule
import payments.Money
import payments.PaymentMethod

/** The payment screen's component shows the price and the user's methods, the preferred one first. */
class ScreenComponentTest : PaymentBackendTest() {

    @Test
    fun screenShowsThePriceAndThePreferredMethodFirst() {
        // The SEPA method has no expiry month or year.
        listOf(ApiPaymentMethodResponse("card-1", "card", "(Visa*4242)", 3, 2030), ApiPaymentMethodResponse("sepa-1", "sepa_debit", "DE89", null, null))
            .forEach { backend.paymentMethods[it.id!!] = it }
        // SEPA is selected as the preferred method, so it comes first even though the card is
        // stored before it.
        payments.selector().select(PaymentMethod.SepaMethod)
        val screen = DaggerScreenComponent.builder().setAppComponent(payments).setDataComponent(payments)
            .setDependenciesModule(payments).setScreenModule(ScreenModule(Money(1250, "EUR"))).build().provideScreen()
        // 1250 is counted in cents, so the price reads €12.50.
        assertEquals("Pay €12.50", screen.price.resolve(context))
        // The methods arrive through a flow, so only its first list is awaited and compared by its
        // resolved texts.
        assertEquals(listOf("SEPA Direct Debit", "(Visa*4242)"), await { screen.paymentMethods.first() }.map { it.text.resolve(context) })
    }
}
