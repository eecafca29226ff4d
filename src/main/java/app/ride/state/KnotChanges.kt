package app.ride.state

import de.halfbit.knot3.Effect
import de.halfbit.knot3.PrimeBuilder

/** [state] with no action, as the reducers of this package return it. */
internal fun <S : Any, A : Any> PrimeBuilder.ChangesBuilder<S, *, A>.only(state: S): Effect<S, A> = state.only

/** [state] with [action]. */
internal fun <S : Any, A : Any> PrimeBuilder.ChangesBuilder<S, *, A>.plus(state: S, action: A?): Effect<S, A> = state + action
