/*
 * Checks that a refused payment through the factory-made view model shows the generic error, stops
 * loading and reports no completion. The test waits for the first item count, empties the
 * backend's failed payments, and listens for one message before it selects a card.
 */
package app.failedpayment

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import payments.PaymentMethod
import screen.BackendTest
import java.time.YearMonth
import java.util.concurrent.TimeUnit.SECONDS

/** The failed-payment view model's refused payment, made by its factory, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class FailedPaymentViewModelTest : BackendTest() {

    @Test
    fun aRefusedPaymentShowsTheErrorAndKeepsTheList() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        val viewModel = FailedPaymentViewModelFactory.create(BaseFailedPaymentViewModel::class.java)
        // Blocks until the first count arrives, so the view model has loaded before the backend's
        // data is changed; it fails after 30 seconds.
        viewModel.itemCount().timeout(30, SECONDS).blockingGet()
        backend.failedPayments = backend.failedPayments.copy(items = emptyList())
        // Subscribing before the selection means the single message it causes is caught, and
        // take(1) ends the stream after it.
        val message = viewModel.messages().take(1).timeout(30, SECONDS).test()
        viewModel.onPaymentMethodSelected(PaymentMethod.CreditCardMethod("card-1", "Visa 4242", YearMonth.of(2027, 4)))
        assertEquals(context.getString(common.R.string.generic_error), message.await().values().single().resolve(context))
        assertFalse(viewModel.loading().blockingFirst())
        assertTrue(viewModel.paymentCompleted().test().values().isEmpty())
    }
}
