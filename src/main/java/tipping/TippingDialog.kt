/*
 * Builds the tipping dialog as a Knot state machine. OnStart moves it from Initial to Idle and
 * asks for tip data. Loaded data moves it to Loaded, where amount, focus and send events are
 * reduced. Actions run the effects: loading goes through SendTipUseCase in a Flow, sending goes
 * through ItemFetcherById as a Single, and both return events to the reducer. ShowError and Done
 * are only passed on to the EffectChannel. OnStart must arrive first, because the Initial state
 * sends every other event to unexpected.
 */
package tipping

import app.payment.ItemFetcherById
import app.payment.PurchaseResult
import channels.EffectChannel
import de.halfbit.knot3.ActionsBuilder
import de.halfbit.knot3.Effect
import de.halfbit.knot3.Knot
import de.halfbit.knot3.KnotBuilder
import de.halfbit.knot3.StateBuilder
import de.halfbit.knot3.knot
import message.ErrorMessage
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import knotutils.withLogging as named
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.rx3.asFlow
import kotlinx.coroutines.rx3.asObservable
import payments.Money
import resources.Strings
import result.ActionResult
import usecases.SendTipUseCase
import optionals.toOptional
import java.util.Optional

internal fun tippingDialog(
    effects: EffectChannel,
    tipSender: SendTipUseCase,
    itemFetcher: ItemFetcherById,
): Knot<TippingState, TippingEvent> = buildKnot(effects, tipSender, itemFetcher)

/**
 * Gives the amount a send uses: the tip of the selected fixed choice, or the custom currentMoney
 * when no fixed choice is selected.
 */
internal val TippingState.TippingStateLoaded.selectedTipMoney: Money
    get() = tipMoneyFor(this)

private fun buildKnot(
    effects: EffectChannel,
    tipSender: SendTipUseCase,
    itemFetcher: ItemFetcherById,
): Knot<TippingState, TippingEvent> = knot<TippingState, TippingEvent, TippingEffect> {
    configureKnot(itemFetcher, tipSender, effects, this)
}

/**
 * Wires the knot in this order: name, initial state, reducer, then the actions that run effects.
 */
private fun configureKnot(
    itemFetcher: ItemFetcherById,
    tipSender: SendTipUseCase,
    effects: EffectChannel,
    knot: KnotBuilder<TippingState, TippingEvent, TippingEffect>,
) {
    knot.named("TippingDialog")
    knot.state { configureState(this) }
    knot.changes { bindChanges(this) }
    knot.actions { configureActions(itemFetcher, tipSender, effects, this) }
}

private fun configureState(state: StateBuilder<TippingState>) {
    // Every dialog starts here and waits for OnStart with the ride id before anything is loaded.
    state.initial = TippingState.TippingStateInitial
}

private fun bindChanges(changes: KnotBuilder.ChangesBuilder<TippingState, TippingEvent, TippingEffect>) {
    changes.reduce { change ->
        reduce(changes, this, change)
    }
}

/**
 * Chooses the next state and any effect; a plus pairs a state with an effect, while only keeps the
 * state with no effect.
 */
@Suppress("LongMethod")
private fun reduce(
    scope: KnotBuilder.ChangesBuilder<TippingState, TippingEvent, TippingEffect>,
    state: TippingState,
    change: TippingEvent
): Effect<TippingState, TippingEffect> = with(scope) {
    when (state) {
        TippingState.TippingStateInitial -> {
            when (change) {
                is TippingEvent.OnStart -> TippingState.TippingStateIdle(change.rideId) +
                    TippingEffect.LoadInitialTipData
                else -> state.unexpected(change)
            }
        }

        is TippingState.TippingStateIdle -> {
            when (change) {
                is LoadedTipData -> {
                    // The custom amount starts at zero in the minimum's currency, with no fixed
                    // choice and no range error.
                    TippingState.TippingStateLoaded(
                        state.rideId,
                        Money(
                            0,
                            change.tipData.minimumMoney.currency
                        ),
                        change.tipData.minimumMoney,
                        change.tipData.maximumMoney,
                        change.tipData.firstTip,
                        change.tipData.secondTip,
                        change.tipData.thirdTip
                    ).only
                }
                is TipDataLoadingFailed -> {
                    // The state stays Idle, so a later OnStart can retry the load; the failure's
                    // own message is dropped in favour of the generic error.
                    state + TippingEffect.ShowError(ErrorMessage.fromResource(Strings.genericError))
                }
                // Starting again, after a failed load, loads the tip data again.
                is TippingEvent.OnStart -> state + TippingEffect.LoadInitialTipData
                else -> state.unexpected(change)
            }
        }

        is TippingState.TippingStateLoaded -> {
            when (change) {
                is TippingEvent.SendTip -> {
                    when {
                        // A custom amount under the minimum is not sent and nothing changes, e.g.
                        // currentMoney 150 with minimum 200 and no fixed choice; with a fixed
                        // choice the zeroed currentMoney is not checked.
                        state.selectedChoice == TipChoice.None &&
                            state.currentMoney.amount < state.minimumMoney.amount -> {
                            state.only
                        }

                        else -> {
                            // isSending is set before the send runs and only an Error event resets
                            // it.
                            state.copy(isSending = true) +
                                TippingEffect.SendTip(
                                    state.rideId,
                                    state.selectedTipMoney,
                                    change.paymentMethod
                                )
                        }
                    }
                }

                is TippingEvent.CustomTipValue -> {
                    when (change.value) {
                        // Repeating the current amount changes nothing and keeps any range error
                        // as it is.
                        state.currentMoney.amount -> state.only
                        else -> {
                            state.copy(
                                currentMoney = Money(change.value, state.currentMoney.currency),
                                selectedChoice = TipChoice.None,
                                // A zero amount clears the range error.
                                tipRangeError =
                                    when {
                                        // With minimum 200 and maximum 1000, 150 gives
                                        // BelowMinimumTip, 1500 gives AboveMaximumTip and 500
                                        // gives none; a null maximum skips the upper check.
                                        change.value != 0 &&
                                            change.value < state.minimumMoney.amount -> {
                                            TipRangeError.BelowMinimumTip(state.minimumMoney).toOptional()
                                        }

                                        state.maximumMoney != null && change.value != 0 &&
                                            change.value > state.maximumMoney.amount -> {
                                            TipRangeError.AboveMaximumTip(state.maximumMoney).toOptional()
                                        }

                                        else -> {
                                            Optional.empty()
                                        }
                                    },
                                isCustomTipSelected = false
                            ).only
                        }
                    }
                }

                is TippingEvent.FixedTipValue -> {
                    // Choosing a fixed tip resets the custom amount to zero and clears the range
                    // error, so selectedTipMoney then returns that fixed tip.
                    state.copy(
                        currentMoney = Money(
                            0,
                            state.currentMoney.currency
                        ),
                        selectedChoice = change.which,
                        tipRangeError = Optional.empty(),
                        isCustomTipSelected = true
                    ).only
                }

                is TippingEvent.SendTip.Error -> {
                    // Clears isSending so the user can send again; a null message, as from a
                    // connectivity error, falls back to the generic error.
                    state.copy(isSending = false) +
                        TippingEffect.ShowError(change.message ?: ErrorMessage.fromResource(Strings.genericError))
                }

                TippingEvent.SendTip.Success -> {
                    // The state is kept as it is, including isSending, and Done reports success
                    // through the effect channel.
                    state + TippingEffect.Done(true)
                }

                TippingEvent.CustomInputFocus -> {
                    state.copy(isCustomTipSelected = false).only
                }

                else -> state.unexpected(change)
            }
        }
    }
}

private fun tipMoneyFor(state: TippingState.TippingStateLoaded): Money = when (state.selectedChoice) {
    TipChoice.First -> state.firstTip
    TipChoice.Second -> state.secondTip
    TipChoice.Third -> state.thirdTip
    TipChoice.None -> state.currentMoney
}

private fun configureActions(
    itemFetcher: ItemFetcherById,
    tipSender: SendTipUseCase,
    effects: EffectChannel,
    actions: ActionsBuilder<TippingEvent, TippingEffect>,
) {
    actions.perform<TippingEffect.SendTip> {
        performSendTip(itemFetcher, this)
    }
    // Runs the coroutine based loading through a Flow bridged from and back to Rx.
    actions.perform<TippingEffect.LoadInitialTipData> {
        // The Flow that results is collected on Dispatchers.Default.
        flowPerform(tipSender, asFlow()).asObservable(Dispatchers.Default)
    }
    // watch only observes these effects and emits no events back; each one forwards a message to
    // the EffectChannel.
    actions.watch<TippingEffect.ShowError> { handleShowError(effects, it) }
    actions.watch<TippingEffect.Done> { handleDone(effects, it) }
}

private fun performSendTip(
    itemFetcher: ItemFetcherById,
    perform: Observable<TippingEffect.SendTip>,
): Observable<TippingEvent> = perform.flatMapSingle {
    sendTip(itemFetcher, it)
}

private fun sendTip(
    itemFetcher: ItemFetcherById,
    effect: TippingEffect.SendTip,
): Single<TippingEvent> =
    itemFetcher.fetchItem(effect.rideId, effect.money.amount, effect.paymentMethod).map {
        it.toTipEvent()
    }

/**
 * Connectivity errors carry no message, so the reducer shows the generic error; unknown errors
 * keep their own message.
 */
private fun PurchaseResult.toTipEvent(): TippingEvent = when (this) {
    is PurchaseResult.Success -> TippingEvent.SendTip.Success
    PurchaseResult.ConnectivityError -> TippingEvent.SendTip.Error()
    is PurchaseResult.UnknownError -> TippingEvent.SendTip.Error(this.message)
}

private fun flowPerform(
    tipSender: SendTipUseCase,
    upstream: Flow<TippingEffect.LoadInitialTipData>,
): Flow<TippingEvent> = upstream.map {
    // Each load effect calls send once; a failure becomes TipDataLoadingFailed and a success
    // passes its tipData to the reducer.
    when (val result = tipSender.send()) {
        is ActionResult.Failure -> TipDataLoadingFailed(result.error.message)
        is ActionResult.Success -> LoadedTipData(result.value.tipData)
    }
}

private fun handleShowError(effects: EffectChannel, event: TippingEffect.ShowError) {
    effects.send(ShowErrorMessage(event.message))
}

private fun handleDone(effects: EffectChannel, event: TippingEffect.Done) {
    effects.send(TipDone(event.isSuccessful))
}
