/*
 * Lists the side effects the tipping reducer can ask for: loading tip data, sending a tip for a
 * ride, showing an error, and finishing with a success flag.
 */
package tipping

import message.ErrorMessage
import payments.Money
import payments.PaymentMethod

internal sealed class TippingEffect {
    data object LoadInitialTipData : TippingEffect()
    data class Done(val isSuccessful: Boolean) : TippingEffect()
    data class ShowError(val message: ErrorMessage) : TippingEffect()

    data class SendTip(val rideId: String, val money: Money, val paymentMethod: PaymentMethod) :
        TippingEffect()
}
