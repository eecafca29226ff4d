/*
 * Shows failed payments from a view model as a Compose screen: a loading spinner, the formatted
 * total, one row per item, and then either a retry row or the payment-method choice with a pay
 * button. The view model's Singles and Observables become flows that are collected as state, and a
 * payment box for failed payments supplies the methods. One effect, started once, shows messages
 * as snackbars and answers each payment-method request with the box's selection. It also answers
 * each Stripe authentication request with an empty activity result and navigates back once the
 * payment completes.
 */
package app.failedpayment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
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
import androidx.compose.material.Text
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import app.credits.PaymentMethodChoice
import common.R as CommonR
import designsystem.TextActionItem
import kotlinx.coroutines.launch
import kotlinx.coroutines.rx3.asFlow
import kotlinx.coroutines.rx3.await
import message.stringOf
import navigation.navigator
import paymentbox.PaymentBoxFactory
import paymentbox.PaymentBoxState
import payments.ItemType
import screen.ComposeView

/**
 * The user's failed payments and their total, paid with one of the user's methods that failed
 * payments allow. A failed load offers a retry; the screen closes once the payment is completed.
 */
class FailedPaymentFragment : Fragment() {

    /**
     * The view model comes from FailedPaymentViewModelFactory and is kept in this fragment's
     * view-model store.
     */
    private val viewModel: BaseFailedPaymentViewModel by viewModels { FailedPaymentViewModelFactory }

    /**
     * Loading starts as true, so the spinner shows until loading() first emits.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ComposeView(
            viewState = { remember { viewModel.loading().asFlow() }.collectAsState(true) },
            content = { loading, snackbarHostState ->
                val items by remember { viewModel.listItems().toObservable().asFlow() }.collectAsState(null)
                val total by remember { viewModel.formattedAmount().toObservable().asFlow() }.collectAsState(null)
                val paymentBox = remember { PaymentBoxFactory.create(ItemType.FAILED_PAYMENTS, chargeable = true).paymentBox() }
                val ready = paymentBox.state.collectAsState().value as? PaymentBoxState.Ready
                Column(Modifier.fillMaxSize().padding(16.dp)) {
                    // loading is a State; reading its value here makes the screen recompose on
                    // each change.
                    if (loading.value) CircularProgressIndicator()
                    // total stays null until formattedAmount emits, and no total line is drawn
                    // before then.
                    total?.let { Text(stringResource(R.string.failed_payments_total, stringOf(it)), style = MaterialTheme.typography.h6) }
                    LazyColumn(Modifier.weight(1f)) {
                        items(items.orEmpty()) { item ->
                            Row(Modifier.fillMaxWidth()) {
                                Text(stringOf(item.date), Modifier.weight(1f))
                                Text(stringOf(item.amount))
                            }
                        }
                    }
                    // Null items after loading has finished count as a failed load, which shows a
                    // retry instead of the pay controls.
                    if (items == null && !loading.value) {
                        // The load's message is sent before the screen listens; its text stays beside the retry.
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Text(stringResource(CommonR.string.generic_error), Modifier.weight(1f))
                            // A retry goes through the same onClick as pay, as its own click
                            // event.
                            Button(onClick = { viewModel.onClick(FailedPaymentClickEvent.Retry) }) { Text(stringResource(R.string.retry)) }
                        }
                    } else {
                        // Uses the same choice list as the buy-credits screen. If the box is not
                        // Ready, the list is empty and only the no-method text shows.
                        PaymentMethodChoice(ready?.items.orEmpty(), ready?.selectedItem, paymentBox::select)
                        // Pay only tells the view model to start. The method is sent from the
                        // effect below once choosePaymentMethod emits.
                        Button(
                            onClick = { viewModel.onClick(FailedPaymentClickEvent.Pay(ItemType.FAILED_PAYMENTS)) },
                            enabled = items != null && !loading.value,
                            modifier = Modifier.fillMaxWidth(),
                        ) { Text(stringResource(R.string.failed_payments_pay)) }
                    }
                }
                LaunchedEffect(Unit) {
                    // Each message is resolved against the context. Because showSnackbar suspends
                    // until the snackbar is dismissed, messages show one at a time.
                    launch { viewModel.messages().asFlow().collect { snackbarHostState.showSnackbar(it.resolve(requireContext())) } }
                    launch {
                        // The Single is subscribed again on each pass, so one request is answered
                        // per pass.
                        while (true) {
                            viewModel.choosePaymentMethod().await()
                            // Reads the box's current value rather than composed state, so the
                            // selection at the time of the request is used.
                            val method = (paymentBox.state.value as? PaymentBoxState.Ready)?.selectedItem?.paymentMethod
                            // With no method, the snackbar is launched on its own so the loop can
                            // wait for the next request while it shows.
                            if (method != null) viewModel.onPaymentMethodSelected(method)
                            else launch { snackbarHostState.showSnackbar(getString(R.string.buy_credits_no_payment_method)) }
                        }
                    }
                    launch {
                        // Stripe's authentication is the billing provider's own screen: here it ends
                        // with no result data, which the Stripe step reads as its answer.
                        while (true) {
                            viewModel.stripeAuthentication().await()
                            // The request code tells the view model that this result belongs to
                            // the Stripe step.
                            viewModel.onActivityResult(STRIPE_AUTHENTICATION_REQUEST, null)
                        }
                    }
                    // The effect waits here after starting its three loops. Navigating back takes
                    // the screen out of the composition, which cancels the effect and the loops
                    // with it.
                    viewModel.paymentCompleted().await()
                    navigator(this@FailedPaymentFragment).navigateBack()
                }
            },
            bar = { TextActionItem(stringResource(CommonR.string.back), enabled = true) { navigator(this).navigateBack() } },
        )

    private companion object {
        // The request code passed to onActivityResult for the Stripe step. The companion is
        // private, so only this class uses it.
        const val STRIPE_AUTHENTICATION_REQUEST = 1
    }
}
