package app.failedpayment

import ah.n_2
import ah.v_2
import ah.w_2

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

    private val actionRelay = mi.b_2.D0<FailedPaymentEvent>()

    private val store = n_2.a<FailedPaymentState, FailedPaymentChange, Any> {
        withLogging("FailedPaymentViewModel")
        // The store starts in Loading, so loading() reports true until the first load ends.
        e { c(FailedPaymentState.Loading) }
        d { coroutineSource { loadData(getFailedPaymentDataAction, formatMoneyAction) } }
        c {
            e { change ->
                val state = this
                when (change) {
                    is DataLoaded -> a(
                        FailedPaymentState.Loaded(change.amount, change.formattedAmount, change.items)
                    )
                    // The error state also emits a generic message, so the failure is shown even
                    // though no data arrived.
                    DataLoadFailed -> d(
                        FailedPaymentState.Loading.Error,
                        FailedPaymentEvent.ShowMessage(TextModel.fromResource(CoreR.string.generic_error)),
                    )
                    is FailedPaymentChange.PayClicked ->
                        if (state is FailedPaymentState.Loaded) {
                            // The state is kept and only the pay value is forwarded, so the view
                            // can offer payment methods.
                            d(state, FailedPaymentEvent.ChoosePaymentMethod(change.value))
                        } else {
                            a(state)
                        }
                    is FailedPaymentChange.SelectPaymentMethod -> {
                        // The branch reads Loaded fields after this guard, so the call must end
                        // the branch rather than return. Otherwise the smart cast to Loaded would
                        // not hold.
                        if (state !is FailedPaymentState.Loaded) f(state, change)
                        val paying = FailedPaymentState.Paying(
                            state.amount,
                            state.formattedAmount,
                            state.items,
                            change.paymentMethod,
                        )
                        // The amount and item ids sent for payment come from the same Loaded state
                        // the user saw, together with the chosen method.
                        d(paying, PayOutstandingMoney(state.amount, state.items.map { it.id }, change.paymentMethod))
                    }
                    is AuthenticationRequired -> {
                        // Authentication is only acted on mid-payment, and the state stays Paying
                        // while the user authenticates.
                        if (state !is FailedPaymentState.Paying) f(state, change)
                        d(state, FailedPaymentEvent.StartAuthentication(change.authentication))
                    }
                    is FailedPaymentChange.ActivityResult -> {
                        if (state !is FailedPaymentState.Paying) f(state, change)
                        // The request code and the possibly null data are passed on unchanged for
                        // the Stripe result action to interpret.
                        d(state, HandleStripeResult(change.requestCode, change.data))
                    }
                    PaymentFailed -> {
                        // A failure is only accepted while Paying, because the Paying state
                        // supplies the amount and items needed to rebuild Loaded.
                        if (state !is FailedPaymentState.Paying) f(state, change)
                        val message = FailedPaymentEvent.ShowMessage(TextModel.fromResource(CoreR.string.generic_error))
                        // Back to the loaded screen so the user can try again
                        d(FailedPaymentState.Loaded(state.amount, state.formattedAmount, state.items), message)
                    }
                    // Paid carries no amount or items, so the Loaded-based streams emit nothing
                    // further after payment.
                    PaymentCompleted -> {
                        if (state !is FailedPaymentState.Paying) f(state, change)
                        d(
                            FailedPaymentState.Paid,
                            FailedPaymentEvent.ShowMessage(TextModel.fromResource(R.string.payment_successful)),
                        )
                    }
                }
            }
        }
        a {
            // Every event is forwarded to the relay the view observes
            b(w_2(FailedPaymentEvent::class.java) { actionRelay.g(it) })
            // A reload runs the same load as at start and feeds its change back to the store.
            a(v_2(ReloadFailedPaymentData::class.java) { upstream ->
                Ii.i_2.d(
                    Di.i_2.Y(Ii.i_2.b(upstream)) { _: ReloadFailedPaymentData ->
                        Di.i_2.x(this, Di.i_2.K(loadData(getFailedPaymentDataAction, formatMoneyAction)))
                    },
                    Ai.f0_2.d(),
                )
            })
            a(v_2(PayOutstandingMoney::class.java) { upstream ->
                Ii.i_2.d(
                    Di.i_2.Y(Ii.i_2.b(upstream)) { action: PayOutstandingMoney ->
                        val result = payOutstandingMoneyAction.execute(
                            action.amount,
                            action.itemIds,
                            action.paymentMethod,
                        )
                        // The when is exhaustive, so every payment result ends in exactly one
                        // change fed back to the reducer.
                        val change = when (result) {
                            PayOutstandingMoneyAction.Result.Failed -> PaymentFailed
                            PayOutstandingMoneyAction.Result.Succeeded -> PaymentCompleted
                            is PayOutstandingMoneyAction.Result.RequiresAuthentication ->
                                AuthenticationRequired(result.authentication)
                        }
                        Di.i_2.x(this, Di.i_2.K(change))
                    },
                    Ai.f0_2.d(),
                )
            })
            a(v_2(HandleStripeResult::class.java) { upstream ->
                Ii.i_2.d(
                    Di.i_2.Y(Ii.i_2.b(upstream)) { action: HandleStripeResult ->
                        val change = when (stripePaymentResultAction.execute(action.requestCode, action.data)) {
                            // Both outcomes leave Paying: a failure returns to Loaded and a
                            // success moves to Paid.
                            StripePaymentResultAction.Result.Failed -> PaymentFailed
                            StripePaymentResultAction.Result.Succeeded -> PaymentCompleted
                        }
                        Di.i_2.x(this, Di.i_2.K(change))
                    },
                    Ai.f0_2.d(),
                )
            })
        }
    }.also { ki.a_2.a(disposables(), it) }

    /**
     * It emits the formatted amount of each Loaded state and is served by formattedAmount().
     */
    private val paymentIdSingle = store.state
        .a0(FailedPaymentState.Loaded::class.java)
        .U { it.formattedAmount }.u().H()

    private val listItemsSingle = store.state
        .a0(FailedPaymentState.Loaded::class.java)
        .U { it.items.toListItems(failedPaymentListItemFormatter) }.u().H()

    private val itemCountSingle = store.state
        .a0(FailedPaymentState.Loaded::class.java)
        .U { it.items.size }.u().H()

    /**
     * This is true only while Loading or Paying, and false for Loaded, Paid and anything else.
     */
    private val distinctState = store.state
        .U { it is FailedPaymentState.Loading || it is FailedPaymentState.Paying }.u()

    private val methodIdSingle = actionRelay
        .a0(FailedPaymentEvent.ChoosePaymentMethod::class.java)
        .U { it.value }.u().H()

    /**
     * It carries the texts of ShowMessage events and is served by messages().
     */
    private val paymentMethodObservable = actionRelay
        .a0(FailedPaymentEvent.ShowMessage::class.java)
        .U { it.message }

    private val acknowledgedSingle = store.state
        .a0(FailedPaymentState.Paid::class.java)
        .U { Unit }.u().H()

    private val stripeResultSingle = actionRelay.a0(FailedPaymentEvent.StartAuthentication::class.java)
        .U { it.authentication }.u().H()

    /**
     * A failed fetch becomes DataLoadFailed and its error detail is dropped. On success the total
     * is kept both raw, for paying, and formatted, for display.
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
        is FailedPaymentClickEvent.Pay -> store.f().accept(FailedPaymentChange.PayClicked(clickEvent.value))
    }

    override fun onPaymentMethodSelected(paymentMethod: PaymentMethod) {
        store.f().accept(FailedPaymentChange.SelectPaymentMethod(paymentMethod))
    }

    override fun onActivityResult(requestCode: Int, data: Intent?) {
        store.f().accept(FailedPaymentChange.ActivityResult(requestCode, data))
    }
}
