/*
 * Builds the PayPal list view model from a ComponentProvider component given PaymentRoot's paypal
 * dependency.
 */
package payment.paypal

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import app.payment.PaymentRoot

internal object ViewModelFactory : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Any requested class that StateViewModel cannot satisfy makes this throw
        // IllegalStateException, naming that class.
        check(modelClass.isAssignableFrom(StateViewModel::class.java)) ViewModelClass@{
            "Unknown ViewModel class $modelClass"
        }

        return modelClass.cast(
            ComponentProvider.get()
                .with(PaymentRoot.paypal.get())
                .build()
                .viewModel(),
        )!!
    }
}
