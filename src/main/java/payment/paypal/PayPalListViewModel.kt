/*
 * Keeps a list of PayPal payment methods as a state machine and turns add and delete requests into
 * one-shot result events. A streaming load feeds items into the state. Add and delete each move
 * the state out of Idle while their suspend call runs, then back to Idle when it returns. Every
 * result goes through one shared event flow that is split by request type into the add and delete
 * outputs. All state lives in _paypalListState, which uiState mirrors, and loading starts at
 * construction and restarts on retry.
 */
package payment.paypal

import app.payment.NameFetcher
import app.payment.PaymentProcessor
import app.payment.PaymentProcessor.PaymentMethod.Paypal
import app.payment.Provider
import androidx.lifecycle.viewModelScope
import errors.OperationError
import flowutils.StateFlowFactory
import flowutils.asFlow
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import message.ErrorMessage
import paymentsetup.DestinationKind
import payment.paypal.PaypalListState.Loaded
import payment.paypal.PaypalListState.Loaded.Deleting
import payment.paypal.PaypalListState.Loaded.GettingAddScreen
import payment.paypal.PaypalListState.Loaded.Idle
import payment.paypal.PaypalListState.LoadingItems
import payments.PaymentMethod
import result.ActionResult

internal class PayPalListViewModel(
    private val removePaymentMethodAction: NameFetcher,
    private val getAddPaymentMethodScreenAction: PaymentProcessor,
    private val streamPaymentMethodsAction: Provider,
) : StateViewModel() {

    /**
     * Held so that a retry can cancel the running collection before starting another; cancellation
     * makes collectLatest throw, so the failed-load steps after it never run for a cancelled job.
     */
    private var loadPaymentMethodJob: Job? = null

    /**
     * Carries both AddPaypalRequest and DeletePaypalRequest events; with no replay, an event
     * emitted while nothing collects is lost, and emit suspends until current collectors take it.
     */
    private val actionResults = MutableSharedFlow<Any>()

    private val _paypalListState = StateFlowFactory.create<PaypalListState>(
        PaypalListState.Initial,
        viewModelScope,
        "PaypalList"
    )

    /**
     * Started eagerly, so it follows the state even with no collector; its initial value maps the
     * state current at construction.
     */
    override val uiState: StateFlow<PaypalListUiState> = _paypalListState
        .map { it.toUiState() }
        .stateIn(
            scope = viewModelScope,
            started = SharingStarted.Eagerly,
            initialValue = _paypalListState.value.toUiState(),
        )

    /**
     * The add and delete outputs read the same event flow, and each keeps only its own request
     * type.
     */
    override val addResults: Flow<DestinationKind> = actionResults
        .filterIsInstance<AddPaypalRequest>()
        .map { it.screen }

    override val deleteResults: Flow<ErrorMessage> = actionResults
        .filterIsInstance<DeletePaypalRequest>()
        .map { it.error }

    init {
        loadPaymentMethods()
    }

    private fun loadPaymentMethods() {
        loadPaymentMethodJob?.cancel()
        loadPaymentMethodJob = viewModelScope.launch {
            // LoadingItems is set as collection starts, before the first list arrives; each later
            // list replaces the items, and a pending add or delete keeps its state.
            streamPaymentMethodsAction()
                .onStart { _paypalListState.value = LoadingItems }
                .asFlow()
                .map { paymentMethods ->
                    paymentMethods
                        .filterIsInstance<PaymentMethod.PaypalEntity>()
                        .map { it.toPaypalItem() }
                }.collectLatest { paypalItems ->
                    _paypalListState.value = when (val paypalState = _paypalListState.value) {
                        is Deleting -> paypalState.copy(items = paypalItems)
                        is GettingAddScreen -> GettingAddScreen(paypalItems)
                        else -> Idle(paypalItems)
                    }
                }
            // The stream ends only when its load failed.
            _paypalListState.value = PaypalListState.LoadingItemsFailed
            // The load error is wrapped as a DeletePaypalRequest, so it goes out on deleteResults.
            actionResults.emit(DeletePaypalRequest(ErrorMessage.fromResource(DefaultPaypalId.loadErrorMessage)))
        }
    }

    override fun addPaypalItem() {
        // Adding is allowed only from Idle, or with no list after a failed load; any other state throws.
        when (val paypalState = _paypalListState.value) {
            is Loaded.Idle, PaypalListState.LoadingItemsFailed -> {
                // Items carry over from Idle; after a failed load there are none, so the state
                // starts with an empty list.
                _paypalListState.value = GettingAddScreen((paypalState as? Loaded.Idle)?.items.orEmpty())
                viewModelScope.launch {
                    when (val result = getAddPaymentMethodScreenAction(Paypal)) {
                        is ActionResult.Failure -> {
                            // The state is read again after the call because the load stream may
                            // have replaced the items meanwhile, and returning to Idle keeps those
                            // latest items.
                            when (val gettingAddScreen = _paypalListState.value) {
                                is GettingAddScreen -> {
                                    // The event is emitted before leaving GettingAddScreen, so
                                    // another add is still refused while collectors receive it.
                                    actionResults.emit(DeletePaypalRequest(result.error.nonLocalizedDescription))
                                    _paypalListState.value = Idle(gettingAddScreen.items)
                                }

                                else -> error("Unexpected state $this after failing to get add paypal screen.")
                            }
                        }

                        is ActionResult.Success -> {
                            when (val gettingAddScreen = _paypalListState.value) {
                                is GettingAddScreen -> {
                                    actionResults.emit(AddPaypalRequest(result.value))
                                    _paypalListState.value = Idle(gettingAddScreen.items)
                                }

                                else -> error("Unexpected state $this after getting add paypal screen.")
                            }
                        }
                    }
                }
            }

            else -> error("Unexpected state $this on adding paypal item.")
        }
    }

    override fun deletePaypalItem(id: String) {
        when (val paypalState = _paypalListState.value) {
            is Loaded.Idle -> {
                val deletedItems = paypalState.items.filterNot { it.id == id }
                // Removal shows at once: for items [a, b] and id a, the state becomes
                // Deleting([b], [a, b]); an id not in the list leaves both lists equal.
                _paypalListState.value = Deleting(deletedItems, paypalState.items)
                viewModelScope.launch {
                    // A UnitOutcome failure becomes the resource message
                    // DefaultPaypalId.deleteErrorMessage, any other failure keeps its own
                    // description, and success passes through unchanged.
                    val result = when (val removeResult = removePaymentMethodAction(id)) {
                        is ActionResult.Failure -> ActionResult.Failure(
                            when (val failure = removeResult.error) {
                                is OperationError.UnitOutcome -> ErrorMessage.fromResource(
                                    DefaultPaypalId.deleteErrorMessage
                                )

                                else -> failure.nonLocalizedDescription
                            }
                        )

                        is ActionResult.Success -> removeResult
                    }
                    when (result) {
                        is ActionResult.Failure -> {
                            actionResults.emit(DeletePaypalRequest(error = result.error))
                            // On failure the list reverts to oldItems, so the removed entry
                            // reappears; a stream update during Deleting changes only items, never
                            // oldItems.
                            when (val deleting = _paypalListState.value) {
                                is Deleting -> _paypalListState.value = Idle(deleting.oldItems)
                                else -> error(
                                    "Unexpected state $this after failing to delete paypal item."
                                )
                            }
                        }

                        is ActionResult.Success -> {
                            // On success the current items are kept, which are either the
                            // optimistic list or a newer one from the stream.
                            when (val deleting = _paypalListState.value) {
                                is Deleting -> _paypalListState.value = Idle(deleting.items)
                                else -> error("Unexpected state $this after deleting paypal item.")
                            }
                        }
                    }
                }
            }

            else -> error("Unexpected state $this on deleting paypal item.")
        }
    }

    /**
     * Restarts loading from any state; the previous collection is cancelled first.
     */
    override fun onRetryLoad() {
        loadPaymentMethods()
    }
}
