/*
 * Models the failed-payment screen's store: the states it shows, the changes that move it between
 * them, the events it sends the view and the actions it asks for. Changes come from the user
 * (clicks, payment-method choice, activity results, reload) and from the outcomes of loading and
 * paying. The click events are what the view sends.
 */
package app.failedpayment

import android.content.Intent
import failedpaymentactions.FailedPaymentItem
import message.ErrorMessage
import payments.ItemType
import payments.PaymentMethod

internal sealed class FailedPaymentState {
    data object Loading : FailedPaymentState() {
        /** Loading failed; this state is not a [Loading]. */
        data object Error : FailedPaymentState()
    }

    /**
     * Holds the Int amount and the items, which match the amount and item ids that
     * PayOutstandingMoney takes, next to the text shown.
     */
    data class Loaded(val amount: Int, val formattedAmount: ErrorMessage, val items: List<FailedPaymentItem>) :
        FailedPaymentState()

    /**
     * Keeps Loaded's three fields and adds the chosen method.
     */
    data class Paying(
        val amount: Int,
        val formattedAmount: ErrorMessage,
        val items: List<FailedPaymentItem>,
        val paymentMethod: PaymentMethod,
    ) : FailedPaymentState()

    data object Paid : FailedPaymentState()
}

internal sealed class FailedPaymentChange {
    data class PayClicked(val value: ItemType) : FailedPaymentChange()
    data class SelectPaymentMethod(val paymentMethod: PaymentMethod) : FailedPaymentChange()
    data class ActivityResult(val requestCode: Int, val data: Intent?) : FailedPaymentChange()

    /** Loading failed, and the user asks to load again. */
    data object Reload : FailedPaymentChange()
}

/**
 * Carries the same three fields as Loaded.
 */
internal data class DataLoaded(val amount: Int, val formattedAmount: ErrorMessage, val items: List<FailedPaymentItem>) :
    FailedPaymentChange()

internal data object DataLoadFailed : FailedPaymentChange()

internal data class AuthenticationRequired(val authentication: String) : FailedPaymentChange()

internal data object PaymentFailed : FailedPaymentChange()

internal data object PaymentCompleted : FailedPaymentChange()

/** What the store tells the view. */
internal sealed class FailedPaymentEvent {
    data class ShowMessage(val message: ErrorMessage) : FailedPaymentEvent()
    data class ChoosePaymentMethod(val value: ItemType) : FailedPaymentEvent()
    data class StartAuthentication(val authentication: String) : FailedPaymentEvent()
}

internal data object ReloadFailedPaymentData

internal data class PayOutstandingMoney(val amount: Int, val itemIds: List<String>, val paymentMethod: PaymentMethod)

/**
 * Carries the same two fields as ActivityResult; data may be null.
 */
internal data class HandleStripeResult(val requestCode: Int, val data: Intent?)

/**
 * The only public type in this file; the rest is internal.
 */
sealed class FailedPaymentClickEvent {
    /** Pay the outstanding amount with a method allowed for [value]. */
    data class Pay(val value: ItemType) : FailedPaymentClickEvent()

    /** Load the failed payments again, after loading failed. */
    data object Retry : FailedPaymentClickEvent()
}
