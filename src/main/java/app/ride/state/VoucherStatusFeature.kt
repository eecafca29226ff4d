/*
 * Tracks a ride's voucher status through a knot state machine. Each voucher change is reduced only
 * when the state is RideState.LoadedState, and any other state is kept as it is. Selecting a
 * voucher passes a FetchVoucher with its code. The action handler turns that into a
 * ticketingObserver fetch and maps the response status back into VoucherIssued or
 * VoucherCancelled. The reducers then turn those changes into error messages. bind registers all
 * of this, so nothing reacts before it is called.
 */
package app.ride.state

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.rx3.asFlow
import kotlinx.coroutines.rx3.asObservable
import com.dormeria.lib.api.v1.models.ApiTicketingVoucherResponse
import feature.Feature
import knot.ActionHandler
import knot.ActionScope
import knot.Knot
import knot.PrimeScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.mapNotNull
import message.ErrorMessage
import resources.MessageIds
import ride.ErrorState
import ridemodel.RideState
import ticketing.TicketingObserver

class VoucherStatusFeature(private val ticketingObserver: TicketingObserver) : Feature {

    private fun registerHandlers(feature: VoucherStatusFeature, prime: PrimeScope) {
        prime.changes { registerReducers(it) }
        prime.actions { registerFetchAction(feature, it) }
    }

    /**
     * Registers one reducer per change type, and each hands the same ReduceScope to its helper so
     * the helper can call transition or transitionTo.
     */
    private fun registerReducers(reducers: PrimeScope.ReduceScope) {
        reducers.reduce(
            VoucherDismissed::class,
            { state, _: VoucherDismissed -> reduceDismissed(reducers, state) })
        reducers.reduce(
            VoucherSelected::class,
            { state, change: VoucherSelected -> reduceVoucherSelected(reducers, state, change) })
        reducers.reduce(
            VoucherIssued::class,
            { state, _: VoucherIssued -> reduceIssued(reducers, state) })
        reducers.reduce(
            VoucherCancelled::class,
            { state, _: VoucherCancelled -> reduceCancelled(reducers, state) })
    }

    /**
     * Only a loaded ride can be marked dismissed, and any other state passes through unchanged.
     */
    private fun reduceDismissed(reducers: PrimeScope.ReduceScope, state: RideState) =
        if (state is RideState.LoadedState) {
            reducers.transition(state.copy(dismissed = true))
        } else {
            reducers.transition(state)
        }

    private fun reduceVoucherSelected(
        reducers: PrimeScope.ReduceScope,
        state: RideState,
        change: VoucherSelected
    ) =
        if (state is RideState.LoadedState) {
            // Keeps the state and passes along a FetchVoucher that carries the selected code to
            // the fetch handler.
            reducers.transitionTo(state, FetchVoucher(change.code))
        } else {
            reducers.transition(state)
        }

    private fun reduceIssued(reducers: PrimeScope.ReduceScope, state: RideState) =
        if (state is RideState.LoadedState) {
            // Reached for both ISSUED and REDEEMED responses, and shows the VOUCHER_ISSUED message
            // as an ErrorState.
            reducers.transitionTo(
                state,
                ErrorState(ErrorMessage.fromCode(MessageIds.VOUCHER_ISSUED))
            )
        } else {
            reducers.transition(state)
        }

    private fun reduceCancelled(reducers: PrimeScope.ReduceScope, state: RideState) =
        if (state is RideState.LoadedState) {
            // Reached for a CANCELLED response, and shows the VOUCHER_CANCELLED message as an
            // ErrorState.
            reducers.transitionTo(
                state,
                ErrorState(ErrorMessage.fromCode(MessageIds.VOUCHER_CANCELLED))
            )
        } else {
            reducers.transition(state)
        }

    private fun registerFetchAction(feature: VoucherStatusFeature, actions: ActionScope) {
        // Bridges the Rx action stream to a Flow and back. Dispatchers.Unconfined emits on
        // whichever thread resumes the flow, with no thread switch.
        actions.action(ActionHandler(FetchVoucher::class.java) { actionObservable ->
            fetchVoucherFlow(feature, actionObservable.asFlow()).asObservable(Dispatchers.Unconfined)
        })
    }

    @Suppress("RemoveExplicitTypeArguments")
    private fun fetchVoucherFlow(
        feature: VoucherStatusFeature,
        actionFlow: Flow<FetchVoucher>
    ): Flow<Any> = actionFlow
        .flatMapLatest { feature.ticketingObserver.fetchVoucher(it.code) }
        .mapNotNull<ApiTicketingVoucherResponse, Any> {
            // UNSUPPORTED and INITIATED emit nothing, ISSUED and REDEEMED both become
            // VoucherIssued, and CANCELLED becomes VoucherCancelled.
            when (it.status) {
                ApiTicketingVoucherResponse.Status.UNSUPPORTED,
                ApiTicketingVoucherResponse.Status.INITIATED -> null
                ApiTicketingVoucherResponse.Status.ISSUED,
                ApiTicketingVoucherResponse.Status.REDEEMED -> VoucherIssued
                ApiTicketingVoucherResponse.Status.CANCELLED -> VoucherCancelled
            }
        }

    override fun bind(knot: Knot) {
        // Passes this feature explicitly so the fetch handler reads its ticketingObserver.
        knot.registerPrime { registerHandlers(this@VoucherStatusFeature, it) }
    }
}
