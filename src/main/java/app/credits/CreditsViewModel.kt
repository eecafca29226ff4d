/*
 * Drives the credit purchase screen. An init coroutine loads the packages into a private state
 * flow, and PriceFormatFlow turns each state into the view state that screenState exposes.
 * applySelection and startPurchase act on the Content state: one replaces the selected package,
 * the other sets the purchasing flag, awaits the result and clears the flag. Outcomes go out as
 * CreditsEvent values on one shared flow, which two filter chains split by event type.
 */
package app.credits

import kotlinx.coroutines.rx3.await
import androidx.lifecycle.viewModelScope
import app.creditpackages.LoadCreditPackagesAction
import app.credits.CreditsEvent.PurchaseSucceeded
import app.credits.CreditsEvent.ShowError
import app.flow.shareEvents
import message.ErrorMessage
import app.payment.FormatMoneyAction
import app.payment.PurchaseResult
import app.payment.RangeFetcher
import payments.PaymentMethod
import app.resources.CommonStrings
import result.ActionResult
import flowutils.StateFlowFactory
import com.dormeria.lib.api.v1.models.ApiOfferedCreditPackage
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * [CreditsViewModel] provides the view model for the buy credits screen.
 */
internal class CreditsViewModel(
    loadCreditPackagesAction: LoadCreditPackagesAction,
    formatMoneyAction: FormatMoneyAction,
    private val purchaseServiceCreditsAction: RangeFetcher,
) : BuyCreditsViewModel() {

    /**
     * Starts as Loading, and loading then moves it to Error, Empty or Content. After that, only
     * the Content copies made in this class change it.
     */
    private val _state = StateFlowFactory.create<BuyCreditsUiState>(
        initialValue = BuyCreditsUiState.Loading,
        scope = viewModelScope,
        tag = "Credits",
    )

    /**
     * Eagerly starts collecting in viewModelScope at once, so formatting runs even when nothing
     * observes screenState. The initial value formats the state held at construction, which is
     * Loading.
     */
    override val screenState: StateFlow<BuyCreditsViewState> = PriceFormatFlow(_state, formatMoneyAction)
        .stateIn(
            scope = viewModelScope,
            started = SharingStarted.Eagerly,
            initialValue = _state.value.toViewState(formatMoneyAction),
        )

    /**
     * Built with default settings, so it replays nothing and has no buffer: an event emitted while
     * nothing collects it is lost.
     */
    private val internalEvents = MutableSharedFlow<CreditsEvent>()

    init {
        viewModelScope.launch {
            when (val result = loadCreditPackagesAction.execute()) {
                is ActionResult.Failure -> {
                    _state.value = BuyCreditsUiState.Error
                    internalEvents.emit(
                        ShowError(
                            message = result.error.errorMessage,
                        ),
                    )
                }
                is ActionResult.Success -> {
                    // The early return keeps packages.first() from running on an empty list, where
                    // it would throw NoSuchElementException.
                    if (result.value.isEmpty()) {
                        _state.value = BuyCreditsUiState.Empty
                        internalEvents.emit(
                            ShowError(message = ErrorMessage.CREATOR.fromResource(CreditsStrings.noCreditPackages)),
                        )
                        return@launch
                    }

                    // Ascending by price; the first package after sorting becomes the default
                    // selection.
                    val packages = result.value
                        .sortedWith(PackagePriceComparator())
                    val selected = packages.first()

                    _state.value = BuyCreditsUiState.Content(
                        packages = packages,
                        selectedPackage = selected,
                        isPurchasing = false,
                    )
                }
            }
        }
    }

    /**
     * Keeps only PurchaseSucceeded events and turns each into the fixed purchaseSucceeded message.
     */
    override val purchaseEvents = ErrorMappingFlow(FilterEventFlow(internalEvents))
        .shareEvents(scope = viewModelScope)

    /**
     * Carries the message of every ShowError event, whether it came from loading or from a
     * purchase.
     */
    override val successEvents = ResultExtractFlow(FilterSuccessFlow(internalEvents))
        .shareEvents(scope = viewModelScope)

    override fun applySelection(newSelection: ApiOfferedCreditPackage) {
        // The block gets the state typed as Content and writes back a copy in which only the
        // selection changed.
        _state.withStateOfType { content ->
            _state.value = content.copy(selectedPackage = newSelection)
        }
    }

    override fun startPurchase(paymentMethod: PaymentMethod) {
        _state.withStateOfType { content ->
            startPurchase(paymentMethod, content)
        }
    }

    /** The credits of the selected package; 0 until packages are on offer. */
    override fun creditsCount(): Int =
        (_state.value as? BuyCreditsUiState.Content)?.selectedPackage?.credits?.amount ?: 0

    /**
     * Worked example: a selected package with 1 credit picks creditNameOne. A count of 0 (also the
     * value before Content) or 2 picks creditNameOther.
     */
    override fun creditNameForCount(): ErrorMessage = ErrorMessage.CREATOR.fromResource(
        if (creditsCount() == 1) CreditsStrings.creditNameOne else CreditsStrings.creditNameOther,
    )

    private fun startPurchase(
        paymentMethod: PaymentMethod,
        content: BuyCreditsUiState.Content,
    ) {
        // The flag is set before the request suspends, so the view can show progress while it
        // waits.
        _state.value = content.copy(isPurchasing = true)

        viewModelScope.launch {
            // Suspends until the purchase request delivers its single result
            val result = purchaseServiceCreditsAction.fetchRange(
                content.selectedPackage.a().a(),
                content.selectedPackage.b().a(),
                paymentMethod,
            ).await()

            // Each branch writes back the snapshot taken at start with isPurchasing false before
            // it emits. The state is therefore re-enabled before collectors see the outcome event.
            when (result) {
                PurchaseResult.ConnectivityError -> {
                    _state.value = content.copy(isPurchasing = false)
                    internalEvents.emit(
                        ShowError(message = ErrorMessage.CREATOR.fromResource(CommonStrings.connectivityError)),
                    )
                }
                is PurchaseResult.UnknownError -> {
                    _state.value = content.copy(isPurchasing = false)
                    // A message carried by the error is used when present; the generic
                    // unknownError text is used only when it is null.
                    internalEvents.emit(
                        ShowError(result.message ?: ErrorMessage.CREATOR.fromResource(CommonStrings.unknownError)),
                    )
                }
                is PurchaseResult.Success -> {
                    _state.value = content.copy(isPurchasing = false)
                    internalEvents.emit(PurchaseSucceeded)
                }
            }
        }
    }

    /**
     * Orders by b().a() through compareValues, which puts null before any non-null value.
     * sortedWith is stable, so packages with equal keys keep their loaded order.
     */
    private class PackagePriceComparator : Comparator<ApiOfferedCreditPackage> {
        override fun compare(
            first: ApiOfferedCreditPackage,
            second: ApiOfferedCreditPackage,
        ): Int {
            return compareValues(first.b().a(), second.b().a())
        }
    }

    private class PriceFormatFlow(
        private val source: StateFlow<BuyCreditsUiState>,
        private val formatMoneyAction: FormatMoneyAction,
    ) : Flow<BuyCreditsViewState> {

        /**
         * Maps states one to one and never completes on its own, because a StateFlow source never
         * completes.
         */
        override suspend fun collect(collector: FlowCollector<BuyCreditsViewState>) {
            source.collect { state ->
                collector.emit(state.toViewState(formatMoneyAction))
            }
        }
    }

    private class FilterEventFlow(
        private val source: Flow<Any>,
    ) : Flow<PurchaseSucceeded> {

        override suspend fun collect(collector: FlowCollector<PurchaseSucceeded>) {
            // Drops ShowError events, so only successes reach ErrorMappingFlow.
            source.collect { event ->
                if (event is PurchaseSucceeded) {
                    collector.emit(event)
                }
            }
        }
    }

    private class ErrorMappingFlow(
        private val source: Flow<PurchaseSucceeded>,
    ) : Flow<ErrorMessage> {

        override suspend fun collect(collector: FlowCollector<ErrorMessage>) {
            // The event itself is ignored: every success becomes the same message.
            source.collect {
                collector.emit(ErrorMessage.CREATOR.fromResource(CreditsStrings.purchaseSucceeded))
            }
        }
    }

    private class FilterSuccessFlow(
        private val source: Flow<Any>,
    ) : Flow<ShowError> {

        override suspend fun collect(collector: FlowCollector<ShowError>) {
            // Does the reverse of FilterEventFlow and keeps only ShowError events.
            source.collect { event ->
                if (event is ShowError) {
                    collector.emit(event)
                }
            }
        }
    }

    private class ResultExtractFlow(
        private val source: Flow<ShowError>,
    ) : Flow<ErrorMessage> {

        override suspend fun collect(collector: FlowCollector<ErrorMessage>) {
            // Unwraps each event to its message, which becomes the value of successEvents.
            source.collect { event ->
                collector.emit(event.message)
            }
        }
    }
}
