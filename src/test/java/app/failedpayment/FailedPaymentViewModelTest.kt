package app.failedpayment

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import app.payment.PaymentCoreComponent
import app.time.Time
import com.dormeria.lib.api.v1.models.ApiFailedPaymentsResponse
import com.dormeria.lib.api.v1.models.ApiMoney
import failedpaymentactions.GetFailedPaymentDataAction
import moneyactions.PayOutstandingMoneyAction
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import payments.ItemType
import payments.PaymentMethod
import screen.BackendTest
import stripepayment.StripePaymentResultAction
import java.time.Instant
import java.time.YearMonth
import java.util.concurrent.TimeUnit.SECONDS

/** The failed-payment view model, built from the app's payment objects, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class FailedPaymentViewModelTest : BackendTest() {

    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val card = PaymentMethod.CreditCardMethod("card-1", "Visa 4242", YearMonth.of(2027, 4))

    @Before
    fun seed() {
        backend.failedPayments = ApiFailedPaymentsResponse(ApiMoney(450, "EUR"), listOf(
            ApiFailedPaymentsResponse.Item("failed-payment-1", ApiMoney(450, "EUR"), Instant.parse("2024-01-08T09:30:00Z")),
        ))
    }

    private val viewModel by lazy {
        val payments = PaymentCoreComponent.instance
        val time = Time.create()
        FailedPaymentViewModel(
            GetFailedPaymentDataAction(payments.iokiService()), payments.formatMoneyAction(),
            FailedPaymentListItemFormatter(payments.formatMoneyAction(), time.dateFormatter(), time.timeProvider()),
            PayOutstandingMoneyAction(payments.iokiService()), StripePaymentResultAction(),
        )
    }

    private fun nextMessage(action: () -> Unit): String {
        val message = viewModel.messages().take(1).timeout(30, SECONDS).test()
        action()
        return message.await().values().single().resolve(context)
    }

    @Test
    fun anUnpaidPaymentWaitsForAuthenticationAndAPaidOneCompletes() {
        val item = viewModel.listItems().timeout(30, SECONDS).blockingGet().single()
        assertEquals(listOf("failed-payment-1", "€4.50", "Jan 8, 2024"), listOf(item.id, item.amount.resolve(context), item.date.resolve(context)))
        assertEquals("€4.50", viewModel.formattedAmount().blockingGet().resolve(context))
        val choose = viewModel.choosePaymentMethod().test()
        viewModel.onClick(FailedPaymentClickEvent.Pay(ItemType.FAILED_PAYMENTS))
        choose.await().assertValue(ItemType.FAILED_PAYMENTS)

        val authentication = viewModel.stripeAuthentication().timeout(30, SECONDS).test()
        viewModel.onPaymentMethodSelected(card)
        assertTrue(authentication.await().values().single().startsWith("client-secret-"))
        assertTrue(viewModel.loading().blockingFirst())
        // Stripe answers unpaid: back to the list, with the error.
        assertEquals(context.getString(common.R.string.generic_error), nextMessage { viewModel.onActivityResult(1, null) })
        assertFalse(viewModel.loading().blockingFirst())

        backend.purchasesPaid = true
        val completed = viewModel.paymentCompleted().timeout(30, SECONDS).test()
        assertEquals("Payment successful", nextMessage { viewModel.onPaymentMethodSelected(card) })
        completed.await().assertValue(Unit)
        assertTrue(backend.failedPayments.items.isEmpty())
    }

    @Test
    fun aRefusedPaymentShowsTheErrorAndKeepsTheList() {
        viewModel.itemCount().timeout(30, SECONDS).blockingGet()
        backend.failedPayments = backend.failedPayments.copy(items = emptyList())
        assertEquals(context.getString(common.R.string.generic_error), nextMessage { viewModel.onPaymentMethodSelected(card) })
        assertFalse(viewModel.loading().blockingFirst())
        assertTrue(viewModel.paymentCompleted().test().values().isEmpty())
    }
}
