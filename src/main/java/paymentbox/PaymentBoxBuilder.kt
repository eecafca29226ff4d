package paymentbox

import Ai.a
import Ai.f0_2
import payment.FindPreferredPaymentMethodAction
import app.payment.ItemFetcher
import app.payment.PaymentMethodFormatterContract
import app.payment.Provider
import payments.ItemType

/**
 * Holds the per-purchase settings that the manager needs and the injected dependencies don't
 * supply.
 */
internal class PaymentBoxBuilder(
    private val purchaseType: ItemType,
    private val chargeable: Boolean,
) {

    fun createManager(
        streamPaymentMethodsAction: Provider,
        findPreferredPaymentMethodAction: FindPreferredPaymentMethodAction,
        getPaymentMethodTypesAction: ItemFetcher,
        formatPaymentMethodAction: PaymentMethodFormatterContract,
    ): PaymentBox {
        // Each call creates a new scope, so each manager collects its flows independently of other
        // managers.
        val scope = a(f0_2.c().M1())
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
