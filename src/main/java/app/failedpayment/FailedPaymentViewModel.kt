/*
 * Runs a failed-payment screen as a Knot state machine: it loads the outstanding amount and items
 * on start, lets the user choose a payment method, pays, handles an authentication round trip if
 * one is needed, and ends in Paid. View calls are pushed into the store as changes. The reducer
 * moves between Loading, Loading.Error, Loaded, Paying and Paid and returns actions. Side-effect
 * actions run suspending calls and feed their outcome back as changes. FailedPaymentEvent actions
 * go to a relay, and the view's streams are built from that relay and the state.
 */
package app.failedpayment

import com.jakewharton.rxrelay3.PublishRelay
import de.halfbit.knot3.knot
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.rx3.asFlow
import kotlinx.coroutines.rx3.asObservable

import android.content.Intent

import coreui.R as CoreR

import failedpaymentactions.GetFailedPaymentDataAction

import knotutils.coroutineSource
import knotutils.withLogging

import app.payment.FormatMoneyAction
import moneyactions.PayOutstandingMoneyAction

import result.ActionResult as Outcome

import payments.PaymentMethod

import paymentui.R

import stripepayment.StripePaymentResultAction

import message.ErrorMessage as TextModel

class FailedPaymentViewModel(
    getFailedPaymentDataAction: GetFailedPaymentDataAction,
    formatMoneyAction: FormatMoneyAction,
    failedPaymentListItemFormatter: FailedPaymentListItemFormatter,
    payOutstandingMoneyAction: PayOutstandingMoneyAction,
    stripePaymentResultAction: StripePaymentResultAction,
) : BaseFailedPaymentViewModel() {

    /**
     * Carries FailedPaymentEvent actions from the store to the streams below; a PublishRelay keeps
     * nothing, so an event sent before a subscriber attaches is lost.
     */
    private val actionRelay = PublishRelay.create<FailedPaymentEvent>()

    /**
     * Action type Any lets view events and side-effect actions share one action stream; the store
     * is added to the view model's disposables and is torn down with them.
     */
    private val store = knot<FailedPaymentState, FailedPaymentChange, Any> {
        withLogging("FailedPaymentViewModel")
        state { initial = FailedPaymentState.Loading }
        // On start, loadData runs once and its DataLoaded or DataLoadFailed result enters the
        // reducer as the first change.
        events { coroutineSource { loadData(getFailedPaymentDataAction, formatMoneyAction) } }
        changes {
            reduce { change ->
                val state = this
                when (change) {
                    is DataLoaded -> (
                        FailedPaymentState.Loaded(change.amount, change.formattedAmount, change.items)
                    ).only
                    // A load error ends in Loading.Error, the only state from which a Reload
                    // starts a new load.
                    DataLoadFailed -> (
                        FailedPaymentState.Loading.Error +
                        FailedPaymentEvent.ShowMessage(TextModel.fromResource(CoreR.string.generic_error))
                    )
                    // Retry in any other state, for example while Loaded or while a reload is
                    // already running, returns the state unchanged and starts no load.
                    FailedPaymentChange.Reload ->
                        if (state == FailedPaymentState.Loading.Error) FailedPaymentState.Loading + ReloadFailedPaymentData else state.only
                    is FailedPaymentChange.PayClicked ->
                        if (state is FailedPaymentState.Loaded) {
                            // The state stays the same; the view gets ChoosePaymentMethod and
                            // answers through onPaymentMethodSelected.
                            state + FailedPaymentEvent.ChoosePaymentMethod(change.value)
                        } else {
                            state.only
                        }
                    is FailedPaymentChange.SelectPaymentMethod -> {
                        // unexpected returns Nothing, so the compiler treats state as Loaded
                        // below, and a selection outside Loaded never reaches the Paying step.
                        if (state !is FailedPaymentState.Loaded) state.unexpected(change)
                        val paying = FailedPaymentState.Paying(
                            state.amount,
                            state.formattedAmount,
                            state.items,
                            change.paymentMethod,
                        )
                        // Paying keeps the loaded data so a failed payment can return to Loaded
                        // without refetching; the action sends the id of every item.
                        paying + (PayOutstandingMoney(state.amount, state.items.map { it.id }, change.paymentMethod))
                    }
                    is AuthenticationRequired -> {
                        // Authentication and activity results are accepted only while Paying, and
                        // both keep that state so the later PaymentFailed or PaymentCompleted
                        // still finds the amount and items.
                        if (state !is FailedPaymentState.Paying) state.unexpected(change)
                        state + FailedPaymentEvent.StartAuthentication(change.authentication)
                    }
                    is FailedPaymentChange.ActivityResult -> {
                        if (state !is FailedPaymentState.Paying) state.unexpected(change)
                        // The request code and Intent go unchanged to the Stripe result action,
                        // whose verdict comes back as PaymentFailed or PaymentCompleted.
                        state + HandleStripeResult(change.requestCode, change.data)
                    }
                    PaymentFailed -> {
                        if (state !is FailedPaymentState.Paying) state.unexpected(change)
                        val message = FailedPaymentEvent.ShowMessage(TextModel.fromResource(CoreR.string.generic_error))
                        // Back to the loaded screen so the user can try again
                        FailedPaymentState.Loaded(state.amount, state.formattedAmount, state.items) + message
                    }
                    // Paid carries no data; acknowledgedSingle completes when this state appears.
                    PaymentCompleted -> {
                        if (state !is FailedPaymentState.Paying) state.unexpected(change)
                        (
                            FailedPaymentState.Paid +
                            FailedPaymentEvent.ShowMessage(TextModel.fromResource(R.string.payment_successful))
                        )
                    }
                }
            }
        }
        actions {
            // Every event is forwarded to the relay the view observes
            watch<FailedPaymentEvent> { actionRelay.accept(it) }
            // transformLatest cancels a load still running when another ReloadFailedPaymentData
            // arrives, so only the newest result becomes a change.
            perform<ReloadFailedPaymentData> {
                asFlow().transformLatest { _: ReloadFailedPaymentData ->
                    emitAll(flowOf(loadData(getFailedPaymentDataAction, formatMoneyAction)))
                }.asObservable(Dispatchers.Unconfined)
            }
            perform<PayOutstandingMoney> {
                asFlow().transformLatest { action: PayOutstandingMoney ->
                    val result = payOutstandingMoneyAction.execute(
                        action.amount,
                        action.itemIds,
                        action.paymentMethod,
                    )
                    // Each payment result maps to exactly one change; RequiresAuthentication(a)
                    // becomes AuthenticationRequired(a), which keeps Paying and sends
                    // StartAuthentication(a) to the view.
                    val change = when (result) {
                        PayOutstandingMoneyAction.Result.Failed -> PaymentFailed
                        PayOutstandingMoneyAction.Result.Succeeded -> PaymentCompleted
                        is PayOutstandingMoneyAction.Result.RequiresAuthentication ->
                            AuthenticationRequired(result.authentication)
                    }
                    emitAll(flowOf(change))
                }.asObservable(Dispatchers.Unconfined)
            }
            perform<HandleStripeResult> {
                asFlow().transformLatest { action: HandleStripeResult ->
                    val change = when (stripePaymentResultAction.execute(action.requestCode, action.data)) {
                        StripePaymentResultAction.Result.Failed -> PaymentFailed
                        StripePaymentResultAction.Result.Succeeded -> PaymentCompleted
                    }
                    emitAll(flowOf(change))
                }.asObservable(Dispatchers.Unconfined)
            }
        }
    }.also { disposables().add(it) }

    /**
     * This Single and the two below take only the first Loaded state seen after subscription, so
     * values from a later reload are not delivered; firstOrError errors only if the state stream
     * ends before any Loaded state.
     */
    private val paymentIdSingle = store.state
        .ofType(FailedPaymentState.Loaded::class.java)
        .map { it.formattedAmount }.distinctUntilChanged().firstOrError()

    private val listItemsSingle = store.state
        .ofType(FailedPaymentState.Loaded::class.java)
        .map { it.items.toListItems(failedPaymentListItemFormatter) }.distinctUntilChanged().firstOrError()

    private val itemCountSingle = store.state
        .ofType(FailedPaymentState.Loaded::class.java)
        .map { it.items.size }.distinctUntilChanged().firstOrError()

    /**
     * Emits true while a load or payment runs and false otherwise, once per flip; for example
     * Loaded, Paying, Loaded gives false, true, false.
     */
    private val distinctState = store.state
        .map { it is FailedPaymentState.Loading || it is FailedPaymentState.Paying }.distinctUntilChanged()

    /**
     * Sees only events emitted after subscription and completes after the first
     * ChoosePaymentMethod.
     */
    private val methodIdSingle = actionRelay
        .ofType(FailedPaymentEvent.ChoosePaymentMethod::class.java)
        .map { it.value }.distinctUntilChanged().firstOrError()

    /**
     * Every ShowMessage reaches the view: load errors, payment failures and payment success.
     */
    private val paymentMethodObservable = actionRelay
        .ofType(FailedPaymentEvent.ShowMessage::class.java)
        .map { it.message }

    private val acknowledgedSingle = store.state
        .ofType(FailedPaymentState.Paid::class.java)
        .map { Unit }.distinctUntilChanged().firstOrError()

    private val stripeResultSingle = actionRelay.ofType(FailedPaymentEvent.StartAuthentication::class.java)
        .map { it.authentication }.distinctUntilChanged().firstOrError()

    /**
     * Turns the fetch into one change: Failure becomes DataLoadFailed, and Success becomes
     * DataLoaded with the raw amount, its formatted text and the items; it is used both at start
     * and for each reload.
     */
    private suspend fun loadData(
        getFailedPaymentDataAction: GetFailedPaymentDataAction,
        formatMoneyAction: FormatMoneyAction,
    ) = when (val result = getFailedPaymentDataAction.execute()) {
        is Outcome.Failure -> result
        is Outcome.Success -> result.value.let { data ->
            DataLoaded(
                data.totalAmount.amount,
                formatMoneyAction.format(data.totalAmount, false),
                data.items,
            ).let { Outcome.Success(it) }
        }
    }.let {
        when (it) {
            is Outcome.Failure -> DataLoadFailed
            is Outcome.Success -> it.value
        }
    }

    override fun paymentCompleted() = acknowledgedSingle

    override fun choosePaymentMethod() = methodIdSingle

    override fun messages() = paymentMethodObservable

    override fun stripeAuthentication() = stripeResultSingle

    override fun listItems() = listItemsSingle

    override fun itemCount() = itemCountSingle

    override fun formattedAmount() = paymentIdSingle

    override fun loading() = distinctState

    override fun onClick(clickEvent: FailedPaymentClickEvent) = when (clickEvent) {
        is FailedPaymentClickEvent.Pay -> store.change.accept(FailedPaymentChange.PayClicked(clickEvent.value))
        // The reducer ignores Reload unless the state is Loading.Error.
        FailedPaymentClickEvent.Retry -> store.change.accept(FailedPaymentChange.Reload)
    }

    override fun onPaymentMethodSelected(paymentMethod: PaymentMethod) {
        // Accepted by the reducer only while Loaded.
        store.change.accept(FailedPaymentChange.SelectPaymentMethod(paymentMethod))
    }

    override fun onActivityResult(requestCode: Int, data: Intent?) {
        // Forwarded in any state, but the reducer accepts it only while Paying.
        store.change.accept(FailedPaymentChange.ActivityResult(requestCode, data))
    }
}
