/*
 * Builds the failed-payment view model from the app-wide PaymentCoreComponent. Its backend service
 * feeds the loading and paying actions, and its money formatter feeds the view model and the list
 * formatter, which also gets a new Time's date formatter and time provider.
 */
package app.failedpayment

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.payment.PaymentCoreComponent
import app.time.Time
import failedpaymentactions.GetFailedPaymentDataAction
import moneyactions.PayOutstandingMoneyAction
import stripepayment.StripePaymentResultAction

/** Makes the [FailedPaymentViewModel] from the app's payment objects and time. */
object FailedPaymentViewModelFactory : ViewModelProvider.Factory {

    /**
     * Whatever modelClass asks for, a new FailedPaymentViewModel is returned.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // A lateinit set in App.onCreate; reading it before then throws.
        val payments = PaymentCoreComponent.instance
        val time = Time.create()
        return FailedPaymentViewModel(
            GetFailedPaymentDataAction(payments.iokiService()),
            payments.formatMoneyAction(),
            FailedPaymentListItemFormatter(payments.formatMoneyAction(), time.dateFormatter(), time.timeProvider()),
            PayOutstandingMoneyAction(payments.iokiService()),
            StripePaymentResultAction(),
        ) as T
    }
}
