/*
 * Draws the buy-credits screen from a BuyCreditsState: a spinner while loading, a generic error
 * text, or the package list with a payment-method choice and a buy button. Package taps and the
 * buy click go out through onEvent. The back button shows in every state and calls onBackClicked.
 * Payment methods come from a payment box for service credits that is kept across recompositions.
 * Its Ready state supplies the choices and the method sent with the purchase; while the box is not
 * ready, buying only shows a snackbar.
 */
package app.credits

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.Button
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.MaterialTheme
import androidx.compose.material.RadioButton
import androidx.compose.material.SnackbarHostState
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import common.R as CommonR
import kotlinx.coroutines.launch
import message.ErrorMessage
import message.stringOf
import paymentbox.PaymentBoxFactory
import paymentbox.PaymentBoxState
import paymentinfo.PaymentMethodInfo
import payments.ItemType

/**
 * The credit packages to choose from, the payment methods to pay with (from the payment box of
 * service credits) and the buy button.
 */
@Composable
fun BuyCreditsScreen(
    content: BuyCreditsState,
    snackbarHostState: SnackbarHostState,
    creditsCount: Int,
    creditsName: ErrorMessage,
    onEvent: (BuyCreditsEvent) -> Unit,
    onBackClicked: () -> Unit,
) {
    // remember keeps one payment box while this screen stays in the composition, so its selection
    // survives recomposition.
    val paymentBox = remember { PaymentBoxFactory.create(ItemType.SERVICE_CREDITS, chargeable = true).paymentBox() }
    // Each change of the box's state recomposes the screen, so the choice list and the buy click
    // see the latest selection.
    val paymentState by paymentBox.state.collectAsState()
    // The click lambda is not composable and cannot call stringResource, so it resolves the
    // snackbar text through this context.
    val context = LocalContext.current
    // showSnackbar suspends, so it runs in a scope tied to this composition, which cancels it when
    // the screen leaves.
    val scope = rememberCoroutineScope()
    Column(Modifier.fillMaxSize().padding(16.dp)) {
        when (content) {
            BuyCreditsState.Loading -> CircularProgressIndicator(Modifier.align(Alignment.CenterHorizontally))
            BuyCreditsState.Error -> Text(stringResource(CommonR.string.generic_error))
            is BuyCreditsState.Content -> {
                Text(stringOf(content.selectedCredits), style = MaterialTheme.typography.h6)
                // weight(1f) gives the list only the height left over, so the payment choice and
                // the button stay visible below it.
                LazyColumn(Modifier.weight(1f)) {
                    items(content.packages) { item ->
                        Row(Modifier.fillMaxWidth().clickable { onEvent(item.onClick) }, verticalAlignment = Alignment.CenterVertically) {
                            // The row and its radio button send the same event, so a tap anywhere
                            // on the row selects the package.
                            RadioButton(selected = item.isSelected, onClick = { onEvent(item.onClick) })
                            Column(Modifier.weight(1f)) {
                                Text(stringOf(item.creditsString))
                                Text(stringOf(item.sublabel), style = MaterialTheme.typography.caption)
                            }
                            Text(stringOf(item.priceString))
                        }
                    }
                }
                // Null unless the box is Ready. The choice list is then empty and nothing is
                // marked.
                val ready = paymentState as? PaymentBoxState.Ready
                PaymentMethodChoice(ready?.items.orEmpty(), ready?.selectedItem, paymentBox::select)
                Button(
                    onClick = {
                        val ready = paymentState as? PaymentBoxState.Ready
                        if (ready != null) {
                            // Only the selected item's payment method goes out with the event.
                            onEvent(BuyCreditsEvent.BuyClicked(ready.selectedItem.paymentMethod))
                        } else {
                            scope.launch { snackbarHostState.showSnackbar(context.getString(R.string.buy_credits_no_payment_method)) }
                        }
                    },
                    modifier = Modifier.fillMaxWidth(),
                ) {
                    // The count and the credits name are formatted into the button label.
                    Text(stringResource(R.string.buy_credits_buy, creditsCount, stringOf(creditsName)))
                }
            }
        }
        TextButton(onClick = onBackClicked) { Text(stringResource(CommonR.string.back)) }
    }
}

/** The payment methods to pay with, the [selected] one marked; [onSelect] picks another. */
@Composable
fun PaymentMethodChoice(items: List<PaymentMethodInfo>, selected: PaymentMethodInfo?, onSelect: (PaymentMethodInfo) -> Unit) {
    // With no items, this text is the only output, because the loop below draws nothing.
    if (items.isEmpty()) Text(stringResource(R.string.buy_credits_no_payment_method))
    items.forEach { info ->
        Row(Modifier.fillMaxWidth().clickable { onSelect(info) }, verticalAlignment = Alignment.CenterVertically) {
            // The mark goes by equality with selected, so a null selection marks no row.
            RadioButton(selected = info == selected, onClick = { onSelect(info) })
            Text(stringResource(R.string.buy_credits_pay_with, stringOf(info.text)))
        }
    }
}
