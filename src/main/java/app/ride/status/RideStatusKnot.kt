package app.ride.status

import flowutils.StateFlowFactory.create as sharedStateFlow
import app.knot.KnotPrime
import app.knot.name
import app.ride.model.RideMode
import app.ride.model.RideSignal
import app.ride.model.RideState
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

/**
 * Builds the scope, state flow, signaler and knot for one ride. Every initial state here is a
 * LoadingState carrying this ride's mode.
 */
internal class RideStatusKnot(
  val rideId: String,
  val rideMode: RideMode,
) {
  internal fun createScope(): CoroutineScope {
    // Main.immediate runs work on the main thread without a redispatch when the caller is already
    // there.
    return CoroutineScope(CoroutineName("RideStatus") + Dispatchers.Main.immediate)
  }

  internal fun createStateFlow(coroutineScope: CoroutineScope): Di.B_2<RideState> {
    val initialState = RideState.LoadingState(rideMode)
    return sharedStateFlow(initialState, coroutineScope, "RideStatus")
  }

  internal fun createSignaler(): mi.b_2<RideSignal> {
    return mi.b_2.D0()
  }

  internal fun createKnot(primes: Set<KnotPrime>): ah.b_2<RideState> {
    return ah.d_2.a {
      initKnot(this)
    }.also {
      // Primes are attached only after the init block has set the name and initial state, and
      // before i() is called.
      for (prime in primes) {
        prime.attach(it)
      }
    }.also {
      it.i()
    }
  }

  private fun initKnot(it: ah.c_2<RideState>) {
    it.name("RideStatus")
    it.d {
      setInitialState(this)
    }
  }

  private fun setInitialState(it: ah.t_2<RideState>) {
    it.c(RideState.LoadingState(rideMode))
  }
}
