/*
 * Loads the user's personal discounts when created and keeps a private state that moves from
 * Initial to Loaded or Failed; the screen reads it only through uiState. User callbacks change the
 * Loaded state in place, while purchases run through the scheduler. Errors go out through
 * analyticsSink, and navigation goes out as one-shot back and close events. Most callbacks throw
 * unless the state is Loaded, so the screen must not call them before the first successful load.
 */
package welsavik

import result.ActionResult
import analytics.BuyCreditsAnalyticsSink
import androidx.lifecycle.viewModelScope
import app.api.toInstant
import app.payment.FormatMoneyAction
import app.payment.PurchaseResult
import app.payment.Scheduler
import payments.Money
import payments.PaymentMethod
import discountapi.WelsaVikDto
import discounts.GetAvailablePersonalDiscountsAction
import discounts.GetAvailablePersonalDiscountsAction.GetDiscountsError
import java.time.Instant
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.rx3.await
import resources.StringRes
import flowutils.StateFlowFactory
import app.time.DateFormatter
import app.time.TimeProvider
import message.ErrorMessage

class PersonalDiscountsViewModel(
    private val getAvailablePersonalDiscountsAction: GetAvailablePersonalDiscountsAction,
    private val formatMoneyAction: FormatMoneyAction,
    private val purchaseWelsaVikAction: Scheduler,
    private val timeFormatter: DateFormatter,
    private val timeProvider: TimeProvider
) : TippingState() {
    /**
     * Starts as Initial. Every write below replaces the whole value, and most of them copy the
     * Loaded value that was read just before.
     */
    private val state = StateFlowFactory.create<PersonalDiscountsState>(
        initialValue = PersonalDiscountsState.Initial,
        scope = viewModelScope,
        tag = "PersonalDiscounts"
    )

    /**
     * With SharingStarted.Lazily, the mapping runs only once something first collects uiState, and
     * it then keeps running for the life of viewModelScope. The seed value is converted from the
     * state that exists at construction time.
     */
    override val uiState: StateFlow<BuyCreditsUiState> = state.map { personalDiscountsState ->
        personalDiscountsState.toBuyCreditsUiState()
    }.stateIn(viewModelScope, SharingStarted.Lazily, state.value.toBuyCreditsUiState())

    private val analyticsSink = BuyCreditsAnalyticsSink.create()

    override val paymentMethods = analyticsSink.filterAvailablePaymentMethods()

    /**
     * It has no replay and no buffer, so an event emitted while nobody collects is dropped rather
     * than held for later.
     */
    private val actionEvents = MutableSharedFlow<Any>()

    /**
     * Both streams are filtered from the same shared flow and reduced to Unit, so collectors learn
     * only that the event happened.
     */
    override val backEvents = actionEvents.filterIsInstance<BackEvent>().map { }
    override val closeEvents = actionEvents.filterIsInstance<CloseEvent>().map { }

    init {
        loadAvailableDiscounts()
    }

    override fun onPaymentMethodSelected(paymentMethod: PaymentMethod) {
        viewModelScope.launch {
            // The error is thrown inside the launched coroutine rather than to the caller.
            val state = state.value as? PersonalDiscountsState.Loaded
                ?: error("Unexpected state ${this@PersonalDiscountsViewModel.state}}")

            // The discounts list is also checked because a selection could still be set while the
            // list is empty.
            if (state.selectedDiscount == null || state.discounts.isEmpty()) {
                analyticsSink.emit(ErrorMessage.fromRes(StringRes.genericError))
                return@launch
            }

            // isProcessing stays true for the whole awaited scheduling call, and it is cleared
            // before the result is handled.
            this@PersonalDiscountsViewModel.state.value = state.copy(isProcessing = true)

            val selectedDiscount = state.selectedDiscount

            // A discount without an expiry is scheduled at the current moment.
            val discountPurchaseResult = purchaseWelsaVikAction
                .scheduleAt(selectedDiscount.id, paymentMethod, selectedDiscount.expiresAt ?: Instant.now())
                .await()

            this@PersonalDiscountsViewModel.state.value = state.copy(isProcessing = false)

            // Only a success navigates back. The other results stay on the screen and show a
            // message, and an unknown error prefers its own message over the generic one.
            when (discountPurchaseResult) {
                is PurchaseResult.Success -> actionEvents.emit(BackEvent)
                PurchaseResult.ConnectivityError -> analyticsSink.emit(ErrorMessage.fromRes(StringRes.noConnection))
                is PurchaseResult.UnknownError -> analyticsSink.emit(
                    discountPurchaseResult.message ?: ErrorMessage.fromRes(StringRes.genericError)
                )
            }
        }
    }

    override fun onDiscountSelected(discount: DiscountItem?) {
        val previousState = state.value as? PersonalDiscountsState.Loaded
            ?: error("Unexpected state $state}")

        // The state is rewritten unless the ids match. For example, if the discount with id 7 is
        // selected and null is passed, null.id differs from 7, so the selection is cleared.
        // Picking id 7 again changes nothing.
        if (previousState.selectedDiscount == null || previousState.selectedDiscount.id != discount?.id) {
            state.value = previousState.copy(selectedDiscount = discount)
        }
    }

    override fun onRetry() {
        // The state is reset to Initial first, so that a failed reload can switch the screen to
        // Failed again.
        state.value = PersonalDiscountsState.Initial
        loadAvailableDiscounts()
    }

    override fun onCloseDiscountPicker() {
        viewModelScope.launch {
            val previousState = state.value
            // The check runs inside the coroutine, so a wrong state fails there and no CloseEvent
            // is sent.
            check(previousState is PersonalDiscountsState.Loaded) { "Unexpected state $state}" }

            actionEvents.emit(CloseEvent)
        }
    }

    override fun onDateSelected(selectedDate: Instant) {
        val previousState = state.value as? PersonalDiscountsState.Loaded
            ?: error("Unexpected state $state}")

        // Only the selected discount gets the new date and its formatted text. When nothing is
        // selected, the selection stays null.
        state.value = previousState.copy(
            selectedDiscount = previousState.selectedDiscount?.run {
                copy(
                    expiryText = formatDateText(selectedDate),
                    expiresAt = selectedDate
                )
            }
        )
    }

    private fun loadAvailableDiscounts() = viewModelScope.launch {
        val welsaVikResult = getAvailablePersonalDiscountsAction()
        when (welsaVikResult) {
            is ActionResult.Success -> {
                when (state.value) {
                    // All three states lead to the same result, so a reload replaces any earlier
                    // selection with the first discount. An empty result leaves selectedDiscount
                    // as null.
                    PersonalDiscountsState.Initial, PersonalDiscountsState.Failed, is PersonalDiscountsState.Loaded -> {
                        val discounts = welsaVikResult.value.toDiscountItems()

                        state.value = PersonalDiscountsState.Loaded(
                            discounts = discounts,
                            selectedDiscount = discounts.firstOrNull(),
                            isProcessing = false
                        )
                    }
                }
            }
            is ActionResult.Failure -> {
                // A first load that failed ends the loading; the screen offers to load again.
                if (welsaVikResult.error != GetDiscountsError.Cancelled && state.value == PersonalDiscountsState.Initial) {
                    state.value = PersonalDiscountsState.Failed
                }
                // The Cancelled case shows no message. It only clears a processing flag that a
                // Loaded state may still be holding.
                when (welsaVikResult.error) {
                    GetDiscountsError.NoConnection -> analyticsSink.emit(ErrorMessage.fromRes(StringRes.noConnection))
                    GetDiscountsError.ServerError -> analyticsSink.emit(ErrorMessage.fromRes(StringRes.genericError))
                    GetDiscountsError.Cancelled -> {
                        when (val previousState = state.value) {
                            PersonalDiscountsState.Initial, PersonalDiscountsState.Failed -> Unit
                            is PersonalDiscountsState.Loaded -> {
                                state.value = previousState.copy(isProcessing = false)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * The date is formatted in the time zone from timeProvider using the short date style, and the
     * text is wrapped as a message for display.
     */
    private fun formatDateText(selectedDate: Instant) = ErrorMessage.fromText(
        text = timeFormatter.format(
            instant = selectedDate,
            zoneId = timeProvider.timeZone(),
            style = DateFormatter.Style.DATE_SHORT
        ).toString()
    )

    /**
     * The price is formatted once, while mapping, and a missing expiresAt leaves both the instant
     * and its text null.
     */
    private fun List<WelsaVikDto>.toDiscountItems() = map { discountDto ->
        DiscountItem(
            id = discountDto.id,
            title = discountDto.title,
            description = ErrorMessage.fromText(discountDto.description),
            price = formatMoneyAction.format(Money(discountDto.price.amount, discountDto.price.currency)),
            expiresAt = discountDto.expiresAt?.toInstant(),
            expiryText = discountDto.expiresAt?.let { formatDateText(it.toInstant()) },
            isExpiryRelativeToCreation = discountDto.expiryType == WelsaVikDto.ExpiryType.RELATIVE_TO_CREATION
        )
    }
}
