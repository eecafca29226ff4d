package analytics

import app.AppComponentHolder
import app.payment.AllowedPaymentMethodTypes
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.runBlocking
import logging.Log
import logging.LogLevel
import message.ErrorMessage
import payments.ItemType
import payments.PaymentMethod

/**
 * Records what the buy screens report: each error message they emit is logged as an analytics
 * event and handed to the screen that shows it ([errors]). A personal discount is paid with the
 * kinds that the provider allows for personal discounts.
 */
class BuyCreditsAnalyticsSink private constructor() {

    /**
     * The allowed kinds come from the bootstrap data, which the payment box has loaded by the time
     * the screen offers methods.
     */
    fun filterAvailablePaymentMethods(): (PaymentMethod) -> Boolean {
        val allowedKinds by lazy {
            runBlocking { AllowedPaymentMethodTypes(AppComponentHolder.get().bootstrapService()).fetchByType(ItemType.PERSONAL_DISCOUNT) }
        }
        return { it.type in allowedKinds }
    }

    fun emit(message: ErrorMessage) {
        if (Log.isLoggable(LogLevel.INFO)) {
            Log.info(this, "Error shown: $message")
        }
        shownErrors.tryEmit(message)
    }

    companion object {
        private val shownErrors = MutableSharedFlow<ErrorMessage>(extraBufferCapacity = 8)

        /** The messages to show, as the buy screens emit them. */
        val errors: SharedFlow<ErrorMessage> = shownErrors

        fun create() = BuyCreditsAnalyticsSink()
    }
}
