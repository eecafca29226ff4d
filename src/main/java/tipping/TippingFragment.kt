/*
 * Runs the tipping dialog over a knot built with the fragment's fields. User actions go in as
 * TippingEvents through knot.change, the screen redraws from knot.state, and one-off effects
 * arrive through the EffectChannel shared with the knot. OnStart is sent in onCreate and again by
 * the retry button, and the knot is disposed in onDestroy. A ShowErrorMessage effect shows its
 * message under the form, and TipDone dismisses the dialog. The payment method comes from a
 * separate payment box, whose Ready state feeds both the method picker and the send button.
 */
package tipping

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Button
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.MaterialTheme
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.RadioButton
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import app.credits.PaymentMethodChoice
import app.payment.PaymentCoreComponent
import channels.EffectChannel
import kotlinx.coroutines.rx3.asFlow
import message.ErrorMessage
import message.stringOf
import optional.orNull
import paymentbox.PaymentBoxFactory
import paymentbox.PaymentBoxState
import payments.ItemType
import payments.Money
import ui.theme.AppTheme
import usecases.SendTipUseCase

/**
 * The tipping of one ride: one of three tips or an own amount, checked against its range, the
 * payment method to pay it with, and sending it. It closes once the tip is done.
 */
internal class TippingFragment : DialogFragment() {

    private val payments = PaymentCoreComponent.instance
    private val effects = EffectChannel()
    /**
     * The knot is built when the fragment is constructed, so it exists before onCreate sends the
     * first event. It gets the same effects channel that TippingScreen collects.
     */
    private val knot = tippingDialog(effects, SendTipUseCase(payments.iokiService()), payments.createTip)
    /**
     * Read from the arguments on each access. The !! throws when the fragment was made without the
     * id that create puts there.
     */
    private val rideId get() = requireArguments().getString(RIDE_ID)!!

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Loading starts here rather than in onCreateView, so recreating only the view does not
        // load again.
        knot.change.accept(TippingEvent.OnStart(rideId))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ComposeView(requireContext()).apply { setContent { AppTheme { TippingScreen() } } }

    @Composable
    private fun TippingScreen() {
        // Until the knot emits, the screen sees TippingStateInitial. That state is not loaded, so
        // it shows the spinner or the retry button.
        val state by remember { knot.state.asFlow() }.collectAsState(TippingState.TippingStateInitial)
        var error by remember { mutableStateOf<ErrorMessage?>(null) }
        var ownTip by remember { mutableStateOf("") }
        val paymentBox = remember { PaymentBoxFactory.create(ItemType.TIP, chargeable = true).paymentBox() }
        // Null while the payment box is not Ready. In that case the picker gets no items, and
        // sending reports the missing payment method.
        val method = (paymentBox.state.collectAsState().value as? PaymentBoxState.Ready)
        Column(Modifier.padding(16.dp)) {
            val loaded = state as? TippingState.TippingStateLoaded
            // Retry shows only when nothing is loaded and an error is set. It clears the error and
            // sends OnStart again.
            if (loaded == null && error != null) {
                Button(onClick = { error = null; knot.change.accept(TippingEvent.OnStart(rideId)) }) { Text(stringResource(R.string.retry)) }
            } else if (loaded == null) {
                CircularProgressIndicator()
            } else {
                Text(stringResource(R.string.tip_title), style = MaterialTheme.typography.h6)
                Row {
                    for ((choice, money) in listOf(TipChoice.First to loaded.firstTip, TipChoice.Second to loaded.secondTip, TipChoice.Third to loaded.thirdTip)) {
                        // The whole row and its radio button send the same FixedTipValue event.
                        // The selection is drawn from the state's selectedChoice, not kept here.
                        Row(Modifier.clickable { knot.change.accept(TippingEvent.FixedTipValue(choice)) }, verticalAlignment = Alignment.CenterVertically) {
                            RadioButton(selected = loaded.selectedChoice == choice, onClick = { knot.change.accept(TippingEvent.FixedTipValue(choice)) })
                            Text(formatted(money))
                        }
                    }
                }
                // The typed text is parsed as a decimal and moved two places, so "2.5" becomes 250
                // and empty or unparseable text becomes 0. ownTip keeps the raw text the field
                // shows.
                OutlinedTextField(
                    value = ownTip,
                    onValueChange = { text ->
                        ownTip = text
                        knot.change.accept(TippingEvent.CustomTipValue(text.toBigDecimalOrNull()?.movePointRight(2)?.toInt() ?: 0))
                    },
                    label = { Text(stringResource(R.string.tip_own)) },
                )
                // A range error is shown with its label resource, filled in with its bound amount
                // formatted as money.
                loaded.tipRangeError.orNull()?.let { Text(stringResource(it.labelRes, formatted(it.money)), color = MaterialTheme.colors.error) }
                PaymentMethodChoice(method?.items.orEmpty(), method?.selectedItem, paymentBox::select)
                // Without a selected payment method the tip is not sent, and a local error is set
                // instead. The button stays disabled while the state says a tip is being sent.
                Button(
                    onClick = {
                        val selected = method?.selectedItem?.paymentMethod
                        if (selected != null) knot.change.accept(TippingEvent.SendTip(selected))
                        else error = ErrorMessage.fromRes(R.string.buy_credits_no_payment_method)
                    },
                    enabled = !loaded.isSending,
                ) { Text(stringResource(R.string.tip_send, formatted(loaded.selectedTipMoney))) }
            }
            // The error shows below everything else, whether it was set locally or by a
            // ShowErrorMessage effect, and also while loaded.
            error?.let { Text(stringOf(it), color = MaterialTheme.colors.error) }
        }
        // Keyed on Unit, the collection starts once with the composition and runs as long as the
        // composition does.
        LaunchedEffect(Unit) {
            effects.effects.collect { effect ->
                when (effect) {
                    is ShowErrorMessage -> error = effect.message
                    is TipDone -> dismiss()
                }
            }
        }
    }

    /**
     * Formats with the payment component's money formatter and resolves the resulting message to a
     * string.
     */
    @Composable
    private fun formatted(money: Money) = stringOf(payments.formatMoneyAction().format(money))

    override fun onDestroy() {
        // Releases the knot when the fragment itself is destroyed, not when only its view is.
        knot.dispose()
        super.onDestroy()
    }

    companion object {
        private const val RIDE_ID = "ride_id"

        /**
         * The ride id travels in the arguments bundle, so rideId can read it back after the
         * fragment is recreated.
         */
        fun create(rideId: String): DialogFragment = TippingFragment().apply { arguments = bundleOf(RIDE_ID to rideId) }
    }
}
