/*
 * Lists the inputs to the tipping reducer; Success and Error are nested in SendTip but extend
 * TippingEvent directly, so they are results and not SendTip instances.
 */
package tipping

import message.ErrorMessage
import payments.PaymentMethod

internal sealed class TippingEvent {
    data object CustomInputFocus : TippingEvent()

    data class SendTip(val paymentMethod: PaymentMethod) : TippingEvent() {
        data object Success : TippingEvent()
        data class Error(val message: ErrorMessage? = null) : TippingEvent()
    }

    data class CustomTipValue(val value: Int) : TippingEvent()
    data class FixedTipValue(val which: TipChoice) : TippingEvent()
    data class OnStart(val rideId: String) : TippingEvent()
}
