package paymentdata

import payments.PaymentMethod

/**
 * Keeps the payment methods the user selected, the latest first. The latest is the preferred one.
 */
class PreferredPaymentMethodRepository {

    private val selected = ArrayDeque<PaymentMethod>()

    @Synchronized
    fun save(paymentMethod: PaymentMethod) {
        selected.remove(paymentMethod)
        selected.addFirst(paymentMethod)
    }

    /**
     * Returns the preferred method if it is among paymentMethods. Otherwise, when
     * allowLastSelectedFallback is set, the most recently selected one that is; else null.
     */
    @Synchronized
    fun select(paymentMethods: Collection<PaymentMethod>, allowLastSelectedFallback: Boolean): PaymentMethod? {
        val candidates = if (allowLastSelectedFallback) selected else selected.take(1)
        return candidates.firstOrNull { it in paymentMethods }
    }
}
