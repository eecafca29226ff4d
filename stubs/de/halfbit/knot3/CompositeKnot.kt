/*
 * Stand-in for the composite knot of de.halfbit:knot3, which no registry serves; written from this
 * project's callers. Primes each register reducers for their own change types, event sources and
 * action handlers on one shared state; compose() starts the knot once all are registered.
 */
package de.halfbit.knot3

import kotlin.reflect.KClass

interface CompositeKnot<State : Any> : Knot<State, Any> {
    fun <Change : Any, Action : Any> registerPrime(block: PrimeBuilder<State, Change, Action>.() -> Unit)

    /** Starts the knot. Primes registered after this are not attached. */
    fun compose()
}

fun <State : Any> compositeKnot(block: CompositeKnotBuilder<State>.() -> Unit): CompositeKnot<State> =
    CompositeKnotEngine(CompositeKnotBuilder<State>().apply(block).stateBuilder)

class CompositeKnotBuilder<State : Any> internal constructor() {
    internal val stateBuilder = StateBuilder<State>()

    fun state(block: StateBuilder<State>.() -> Unit) = stateBuilder.block()
}

class PrimeBuilder<State : Any, Change : Any, Action : Any> internal constructor(
    private val knot: CompositeKnotEngine<State>,
) {
    fun changes(block: ChangesBuilder<State, Change, Action>.() -> Unit) = ChangesBuilder<State, Change, Action>(knot).block()

    @Suppress("UNCHECKED_CAST")
    fun events(block: EventsBuilder<Change>.() -> Unit) = (knot.events as EventsBuilder<Change>).block()

    @Suppress("UNCHECKED_CAST")
    fun actions(block: ActionsBuilder<Change, Action>.() -> Unit) = (knot.actions as ActionsBuilder<Change, Action>).block()

    class ChangesBuilder<State : Any, Change : Any, Action : Any> internal constructor(
        private val knot: CompositeKnotEngine<State>,
    ) {
        @Suppress("UNCHECKED_CAST")
        fun <C : Change> reduce(changeType: KClass<C>, reduce: (state: State, change: C) -> Effect<State, Action>) {
            knot.reducers += changeType to { state, change -> reduce(state, change as C) as Effect<State, Any> }
        }

        inline fun <reified C : Change> reduce(noinline reduce: State.(change: C) -> Effect<State, Action>) =
            reduce(C::class, reduce)

        val State.only: Effect<State, Action> get() = Effect.WithAction(this)

        operator fun State.plus(action: Action?): Effect<State, Action> = Effect.WithAction(this, action)

        fun State.unexpected(change: Change): Nothing = error("Unexpected $change in $this")
    }
}

internal class CompositeKnotEngine<State : Any>(
    stateBuilder: StateBuilder<State>,
) : KnotEngine<State, Any, Any>(stateBuilder), CompositeKnot<State> {
    internal val reducers = mutableListOf<Pair<KClass<*>, (State, Any) -> Effect<State, Any>>>()
    internal val events = EventsBuilder<Any>()
    internal val actions = ActionsBuilder<Any, Any>()

    override fun <Change : Any, Action : Any> registerPrime(block: PrimeBuilder<State, Change, Action>.() -> Unit) =
        PrimeBuilder<State, Change, Action>(this).block()

    override fun compose() = start(::reduce, events, actions)

    private fun reduce(state: State, change: Any): Effect<State, Any> {
        val reducer = reducers.firstOrNull { it.first.isInstance(change) }?.second
            ?: error("No reducer for $change in $state")
        return reducer(state, change)
    }
}
