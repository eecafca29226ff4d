package app.ride.state

import Lh.Observable
import ah.b_2
import ah.i_2
import ah.s_2
import com.google.android.gms.maps.model.LatLng
import features.RideFeature
import location.UserLocationProvider
import ridemodel.RideState

internal class UserPositionFeature(
		private val userLocationProvider: UserLocationProvider,
) : RideFeature {

	override fun register(knot: b_2) {
		knot.j(::registerPrime)
	}

	private fun registerPrime(s_: s_2) {
		s_.b(::registerChanges)
		s_.c(::registerEvents)
	}

	private fun registerChanges(changes: s_2.a_2) {
		// Position is written into both loading and loaded states, so it is already present once
		// the ride finishes loading.
		changes.c(UserPositionChange::class) { state: RideState, change: UserPositionChange ->
			reduceChange(changes, state, change)
		}
	}

	private fun reduceChange(
			changes: s_2.a_2,
			state: RideState,
			change: UserPositionChange,
	): i_2 {
		val updatedState = when (state) {
			is RideState.LoadingState ->
				state.copy(mapData = state.mapData.copy(userPosition = change.userPosition))
			is RideState.LoadedState ->
				state.copy(mapData = state.mapData.copy(userPosition = change.userPosition))
		}
		return changes.a(updatedState)
	}

	private fun registerEvents(j_: ah.j_2) {
		j_.a { userPositionEvents() }
	}

	/**
	 * Each location from the provider becomes one UserPositionChange.
	 */
	private fun userPositionEvents(): Observable<UserPositionChange> =
			userLocationProvider.userLocation()
					.map(::UserPositionChange)
					.toObservable()

	data class UserPositionChange(val userPosition: LatLng)
}
