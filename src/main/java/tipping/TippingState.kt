/*
 * Models the dialog as three states in order: Initial, then Idle holding the ride id, then Loaded
 * with the limits, three fixed tips, custom amount, current choice, any range error and sending
 * flag. Only Loaded changes with user input.
 */
package tipping

import payments.Money
import java.util.Optional

internal sealed class TippingState {
    object TippingStateInitial : TippingState()
    class TippingStateIdle(val rideId: String) : TippingState()
    data class TippingStateLoaded internal constructor(
        val rideId: String,
        val currentMoney: Money,
        val minimumMoney: Money,
        val maximumMoney: Money?,
        val firstTip: Money,
        val secondTip: Money,
        val thirdTip: Money,
        val selectedChoice: TipChoice = TipChoice.None,
        val tipRangeError: Optional<TipRangeError> = Optional.empty(),
        val isCustomTipSelected: Boolean = false,
        val isSending: Boolean = false
    ) : TippingState()
}
