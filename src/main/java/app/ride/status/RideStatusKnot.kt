/*
 * Dagger module that supplies the ride id and mode and, within `RideStatusScope`, a single
 * coroutine scope, state flow, signal relay and composite knot. The knot starts in a loading state
 * for the module's mode. Every injected prime attaches to the knot before `compose()` is called on
 * it. The mode given at construction decides the initial state of both the flow and the knot.
 */
package app.ride.status

import flowutils.StateFlowFactory.create as sharedStateFlow
import app.knot.KnotPrime
import app.knot.name
import app.ride.model.RideMode
import app.ride.model.RideSignal
import com.jakewharton.rxrelay3.PublishRelay
import dagger.Module
import dagger.Provides
import de.halfbit.knot3.CompositeKnot
import de.halfbit.knot3.CompositeKnotBuilder
import de.halfbit.knot3.StateBuilder
import de.halfbit.knot3.compositeKnot
import ridemodel.RideState
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow

@Module
@JvmSuppressWildcards
internal class RideStatusKnot(
  val rideId: String,
  val rideMode: RideMode,
) {
  @Provides
  internal fun rideId(): String = rideId

  @Provides
  internal fun rideMode(): RideMode = rideMode

  @Provides
  @RideStatusScope
  internal fun createScope(): CoroutineScope {
    // `Dispatchers.Main.immediate` runs work at once when the caller is already on the main
    // thread, instead of posting it. The view model cancels this scope in `onCleared`.
    return CoroutineScope(CoroutineName("RideStatus") + Dispatchers.Main.immediate)
  }

  @Provides
  @RideStatusScope
  internal fun createStateFlow(coroutineScope: CoroutineScope): MutableStateFlow<RideState> {
    // The flow starts with a loading state for the same mode the knot starts with. This keeps the
    // two initial states consistent.
    val initialState = RideState.LoadingState(rideMode)
    return sharedStateFlow(initialState, coroutineScope, "RideStatus")
  }

  /**
   * There is one relay per scope, so every consumer that injects it publishes to and reads from
   * the same stream of signals.
   */
  @Provides
  @RideStatusScope
  internal fun createSignaler(): PublishRelay<RideSignal> {
    return PublishRelay.create()
  }

  @Provides
  @RideStatusScope
  internal fun createKnot(primes: Set<KnotPrime>): CompositeKnot<RideState> {
    // The builder step only names the knot and sets its initial state. All other behaviour comes
    // from the primes attached below.
    return compositeKnot<RideState> {
      initKnot(this)
    }.also {
      // Each prime is given the knot before composition, so whatever it registers is in place when
      // `compose()` runs. If the set is empty, the knot composes with only its initial state.
      for (prime in primes) {
        prime.attach(it)
      }
    }.also {
      // `compose()` comes after the loop, so it runs only once every prime has attached.
      it.compose()
    }
  }

  private fun initKnot(it: CompositeKnotBuilder<RideState>) {
    it.name("RideStatus")
    it.state {
      setInitialState(this)
    }
  }

  private fun setInitialState(it: StateBuilder<RideState>) {
    // `rideMode` is known at module construction. For example, a factory built with `historical`
    // true produces `LoadingState(RideMode.Historical)` here.
    it.initial = RideState.LoadingState(rideMode)
  }
}
