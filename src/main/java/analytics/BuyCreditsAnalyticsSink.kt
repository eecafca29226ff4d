package analytics

import logging.Log
import logging.LogLevel
import message.ErrorMessage
import payments.PaymentMethod
import payments.PaymentMethod.PaymentMethodKind

/**
 * Records what the buy screens report: each error message they emit is logged as an analytics
 * event. Purchases are paid through the payment provider, so only its kinds are offered.
 */
class BuyCreditsAnalyticsSink private constructor() {

    fun filterAvailablePaymentMethods(): (PaymentMethod) -> Boolean = { it.type in PROVIDER_KINDS }

    fun emit(message: ErrorMessage) {
        if (Log.isLoggable(LogLevel.INFO)) {
            Log.info(this, "Error shown: $message")
        }
    }

    companion object {
        private val PROVIDER_KINDS = setOf(PaymentMethodKind.CARD, PaymentMethodKind.SEPA_DEBIT, PaymentMethodKind.PAYPAL)

        fun create() = BuyCreditsAnalyticsSink()
    }
}
