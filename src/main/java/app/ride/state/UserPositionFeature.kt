/*
 * Feeds user location updates into the ride state through a knot prime. Each location from
 * UserLocationProvider becomes a UserPositionChange event from the prime's event source, and the
 * reducer writes that position into mapData.userPosition. Both loading and loaded states are
 * updated, so the position is already present when a ride finishes loading. The reducer emits no
 * actions.
 */
package app.ride.state

import io.reactivex.rxjava3.core.Observable
import de.halfbit.knot3.CompositeKnot
import de.halfbit.knot3.Effect
import de.halfbit.knot3.EventsBuilder
import de.halfbit.knot3.PrimeBuilder
import com.google.android.gms.maps.model.LatLng
import features.RideFeature
import location.UserLocationProvider
import ridemodel.RideState

internal class UserPositionFeature(
		private val userLocationProvider: UserLocationProvider,
) : RideFeature {

	override fun register(knot: CompositeKnot<RideState>) {
		knot.registerPrime(::registerPrime)
	}

	/**
	 * Registers both the reducer and the event source on the same prime, so the changes that the
	 * source produces are handled by this feature's reducer.
	 */
	private fun registerPrime(s_: PrimeBuilder<RideState, UserPositionChange, Any>) {
		s_.changes(::registerChanges)
		s_.events(::registerEvents)
	}

	private fun registerChanges(changes: PrimeBuilder.ChangesBuilder<RideState, UserPositionChange, Any>) {
		changes.reduce(UserPositionChange::class) { state: RideState, change: UserPositionChange ->
			reduceChange(changes, state, change)
		}
	}

	private fun reduceChange(
			changes: PrimeBuilder.ChangesBuilder<RideState, UserPositionChange, Any>,
			state: RideState,
			change: UserPositionChange,
	): Effect<RideState, Any> {
		// Both branches do the same thing but are needed, because copy is defined separately on
		// each state type.
		val updatedState = when (state) {
			is RideState.LoadingState ->
				state.copy(mapData = state.mapData.copy(userPosition = change.userPosition))
			is RideState.LoadedState ->
				state.copy(mapData = state.mapData.copy(userPosition = change.userPosition))
		}
		// Yields the updated state with no accompanying action.
		return changes.only(updatedState)
	}

	private fun registerEvents(j_: EventsBuilder<UserPositionChange>) {
		j_.source { userPositionEvents() }
	}

	/**
	 * Wraps each location in a UserPositionChange and converts the provider's stream to an
	 * Observable for the knot's event source.
	 */
	private fun userPositionEvents(): Observable<UserPositionChange> =
			userLocationProvider.userLocation()
					.map(::UserPositionChange)
					.toObservable()

	data class UserPositionChange(val userPosition: LatLng)
}
