/*
 * Draws the personal-discounts screen in Compose from the view model's uiState: a spinner, an
 * error with a retry, or the discount list with a start date and a payment choice. Payment methods
 * come from a payment box remembered for the composition and filtered by the view model's
 * paymentMethods predicate. A launched effect shows errors from the analytics sink as snackbars
 * and navigates back on each back or close event.
 */
package welsavik

import analytics.BuyCreditsAnalyticsSink
import android.app.DatePickerDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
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
import androidx.compose.material.Text
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import app.credits.PaymentMethodChoice
import designsystem.TextActionItem
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.launch
import message.stringOf
import navigation.navigator
import paymentbox.PaymentBoxFactory
import paymentbox.PaymentBoxState
import payments.ItemType
import screen.ComposeView
import java.time.LocalDate
import java.time.ZoneId

/**
 * The personal discounts on offer: pick one and the date it starts from, pick a payment method that
 * the discount can be bought with, and buy it. The screen closes once bought or closed.
 */
class PersonalDiscountsFragment : Fragment() {

    /**
     * The factory creates this on first access, and the delegate keeps the same instance for the
     * fragment, across configuration changes too.
     */
    private val viewModel: TippingState by viewModels { PersonalDiscountsViewModelFactory }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ComposeView(
            viewState = { viewModel.uiState.collectAsState() },
            content = { state, snackbarHostState ->
                val paymentBox = remember { PaymentBoxFactory.create(ItemType.PERSONAL_DISCOUNT, chargeable = true).paymentBox() }
                val ready = paymentBox.state.collectAsState().value as? PaymentBoxState.Ready
                val offered = ready?.items.orEmpty().filter { viewModel.paymentMethods(it.paymentMethod) }
                val method = ready?.selectedItem?.takeIf { it in offered } ?: offered.firstOrNull()
                val scope = rememberCoroutineScope()
                when (val content = state.value) {
                    BuyCreditsUiState.Loading -> CircularProgressIndicator(Modifier.padding(16.dp))
                    BuyCreditsUiState.Error -> Column(Modifier.padding(16.dp)) {
                        Text(stringResource(R.string.personal_discounts_load_error))
                        Button(onClick = viewModel::onRetry) { Text(stringResource(R.string.retry)) }
                    }
                    is BuyCreditsUiState.Content -> Column(Modifier.fillMaxSize().padding(16.dp)) {
                        // weight(1f) gives the list only the height left over, so the date line,
                        // payment choice and button below it stay on screen.
                        LazyColumn(Modifier.weight(1f)) {
                            items(content.discounts) { discount ->
                                Row(Modifier.fillMaxWidth().clickable { viewModel.onDiscountSelected(discount) }, verticalAlignment = Alignment.CenterVertically) {
                                    // Selection is matched by id, so a discount rebuilt with new
                                    // texts but the same id stays selected.
                                    RadioButton(selected = discount.id == content.selectedDiscount?.id, onClick = { viewModel.onDiscountSelected(discount) })
                                    Column(Modifier.weight(1f)) {
                                        Text(discount.title)
                                        Text(stringOf(discount.description), style = MaterialTheme.typography.caption)
                                    }
                                    Text(stringOf(discount.price))
                                }
                            }
                        }
                        // Shown only while a discount is selected; without an expiry text it reads
                        // as today, and a tap opens the date dialog.
                        content.selectedDiscount?.let { selected ->
                            val date = selected.expiryText?.let { stringOf(it) } ?: stringResource(R.string.personal_discounts_today)
                            Text(stringResource(R.string.personal_discounts_date, date), Modifier.clickable { pickDate() })
                        }
                        // offered keeps only those items of the ready payment box that the
                        // predicate accepts. method is the box's selection if it is among them,
                        // else the first offered item. Until the box is ready, both are empty and
                        // null, so a tap on Buy shows the no-payment-method snackbar.
                        PaymentMethodChoice(offered, method, paymentBox::select)
                        // isBuyEnabled comes from the state mapping, which sets it only when a
                        // discount is selected and nothing is processing.
                        Button(
                            onClick = {
                                if (method != null) viewModel.onPaymentMethodSelected(method.paymentMethod)
                                else scope.launch { snackbarHostState.showSnackbar(getString(R.string.buy_credits_no_payment_method)) }
                            },
                            enabled = content.isBuyEnabled,
                            modifier = Modifier.fillMaxWidth(),
                        ) { Text(stringResource(R.string.personal_discounts_buy)) }
                    }
                }
                LaunchedEffect(Unit) {
                    // Each error gets its own child coroutine, so one snackbar waiting to be
                    // dismissed does not hold up the next, and the outer launch lets the
                    // navigation collect below run at the same time.
                    launch { BuyCreditsAnalyticsSink.errors.collect { launch { snackbarHostState.showSnackbar(it.resolve(requireContext())) } } }
                    merge(viewModel.backEvents, viewModel.closeEvents).collect { navigator(this@PersonalDiscountsFragment).navigateBack() }
                }
            },
            bar = { TextActionItem(stringResource(R.string.close), enabled = true) { viewModel.onCloseDiscountPicker() } },
        )

    /** The date that the selected discount starts from, at the start of that day. */
    private fun pickDate() {
        val today = LocalDate.now()
        // The dialog counts months from 0, hence minus 1 going in and plus 1 coming out. For
        // example, picking 5 May 2024 gives month 4, and the start of that day in the device's
        // zone is sent.
        DatePickerDialog(requireContext(), { _, year, month, day ->
            viewModel.onDateSelected(LocalDate.of(year, month + 1, day).atStartOfDay(ZoneId.systemDefault()).toInstant())
        }, today.year, today.monthValue - 1, today.dayOfMonth).show()
    }
}
