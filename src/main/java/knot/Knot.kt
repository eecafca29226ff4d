package knot

import de.halfbit.knot3.ActionsBuilder
import de.halfbit.knot3.CompositeKnot
import de.halfbit.knot3.Effect
import de.halfbit.knot3.PrimeBuilder
import de.halfbit.knot3.TypedActionTransformer
import ridemodel.RideState
import kotlin.reflect.KClass

/**
 * The ride-status knot as seen by a prime that registers through scopes handed to its blocks.
 */
class Knot(private val knot: CompositeKnot<RideState>) {
    fun registerPrime(block: (PrimeScope) -> Unit) = knot.registerPrime<Any, Any> { block(PrimeScope(this)) }
}

class PrimeScope(private val prime: PrimeBuilder<RideState, Any, Any>) {
    fun changes(block: (ReduceScope) -> Unit) = prime.changes { block(ReduceScope(this)) }

    fun actions(block: (ActionScope) -> Unit) = prime.actions { block(ActionScope(this)) }

    class ReduceScope(private val changes: PrimeBuilder.ChangesBuilder<RideState, Any, Any>) {
        fun <C : Any> reduce(type: KClass<C>, reducer: (RideState, C) -> Effect<RideState, Any>) = changes.reduce(type, reducer)

        /** Moves to [state] with no action. */
        fun transition(state: RideState): Effect<RideState, Any> = with(changes) { state.only }

        /** Moves to [state] and emits [action]. */
        fun transitionTo(state: RideState, action: Any): Effect<RideState, Any> = with(changes) { state + action }
    }
}

class ActionScope(private val actions: ActionsBuilder<Any, Any>) {
    fun action(handler: ActionHandler<*>) = actions.performAll(handler)
}

/** Performs the actions of type A: [TypedActionTransformer] turns them into changes. */
typealias ActionHandler<A> = TypedActionTransformer<Any, Any, A>
