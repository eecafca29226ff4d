/*
 * Supplies the payment box to dependency injection: the module holds a purchase type and
 * chargeable flag, and its provider passes these, along with the injected payment actions, to a
 * new PaymentBoxManager.
 */
package paymentbox

import dagger.Module
import dagger.Provides
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import payment.FindPreferredPaymentMethodAction
import app.payment.ItemFetcher
import app.payment.PaymentMethodFormatterContract
import app.payment.Provider
import payments.ItemType

@Module
class PaymentBoxBuilder(
    private val purchaseType: ItemType,
    private val chargeable: Boolean,
) {

    @Provides
    fun createManager(
        streamPaymentMethodsAction: Provider,
        findPreferredPaymentMethodAction: FindPreferredPaymentMethodAction,
        getPaymentMethodTypesAction: ItemFetcher,
        formatPaymentMethodAction: PaymentMethodFormatterContract,
    ): PaymentBox {
        // Each provided manager gets its own scope on the immediate main dispatcher, so its state
        // updates run on the main thread.
        val scope = CoroutineScope(Dispatchers.Main.immediate)
        return PaymentBoxManager(
            scope,
            purchaseType,
            chargeable,
            streamPaymentMethodsAction,
            findPreferredPaymentMethodAction,
            getPaymentMethodTypesAction,
            formatPaymentMethodAction,
        )
    }
}
