/*
 * Wraps the mutable ride state flow and implements RideStateActions on it. dismissOverlay rewrites
 * the current state atomically through update, marking loaded states as overlay dismissed and
 * leaving loading states as they are. completion completes on the first state, current or later,
 * that passes FilteredFlow. Because asObservable is cold, each subscription to that Completable
 * collects the state flow anew.
 */
package app.ride.state

import io.reactivex.rxjava3.core.Completable
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.rx3.asObservable
import ridemodel.RideState
import ridemodel.RideStatus
import ridemodel.RideTimeline

internal class RideStateStore(
	private val stateFlow: MutableStateFlow<RideState>,
) : RideStateActions {

	/**
	 * Completes on the first filtered state and discards the value itself; since the state flow
	 * replays its current value, a state already matching completes a subscriber at once.
	 */
	private val completable: Completable =
		stateFlow
			.filteredFlow()
			.asObservable()
			.firstOrError()
			.ignoreElement()

	override fun dismissOverlay() {
		// Loading states are returned unchanged, so a dismissal made while loading is not
		// remembered once the ride loads.
		stateFlow.update { state ->
			when (state) {
				is RideState.LoadingState ->
					state
				is RideState.LoadedState ->
					state.copy(
						overlayDismissed = true,
					)
			}
		}
	}

	override fun completion(): Completable = completable

	private fun Flow<RideState>.filteredFlow(): Flow<RideState> = FilteredFlow(this)

	// Passes on only loaded, non-historical states that receive ride updates and are not on a private road
	private class FilteredFlow(private val source: Flow<RideState>) : Flow<RideState> {
		override suspend fun collect(collector: FlowCollector<RideState>) {
			source.collect(object : FlowCollector<RideState> {
				override suspend fun emit(value: RideState) {
					when (value) {
						is RideState.LoadingState -> Unit
						is RideState.LoadedState -> {
							// The ReceivingUpdates type check comes first in this condition, which
							// keeps the cast on the next line from failing.
							if (value.timeline != RideTimeline.Historical && value.rideStatus is RideStatus.Updates.ReceivingUpdates) {
								if ((value.rideStatus as RideStatus.Updates.ReceivingUpdates).receivingRideUpdates) {
									if (!value.privateRoad) {
										collector.emit(value)
									}
								}
							}
						}
					}
				}
			})
		}
	}
}
