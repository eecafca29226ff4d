/*
 * Creates the credit card list view model by building a dependency component from the core and app
 * dependency holders.
 */
package payment.cards

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.payment.AppDependencies
import core.CoreDependencies

object CreditCardListViewModelFactory : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // The requested class is ignored, so the cast holds only when T is that view model or one
        // of its supertypes. Each call builds a new component.
        @Suppress("UNCHECKED_CAST")
        return CreditCardListComponent.builder().coreDependencies(CoreDependencies.get()).appDependencies(AppDependencies.instance()).build().viewModel() as T
    }
}
