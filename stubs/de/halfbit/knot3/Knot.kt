/*
 * Stand-in for the knot library de.halfbit:knot3, which no registry serves; written from this
 * project's callers. A knot holds one state, reduces the changes it gets one at a time, publishes
 * each new state on a hot stream that replays the latest one, and hands the actions that reducers
 * return to watchers and performers, whose results come back as changes.
 */
package de.halfbit.knot3

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.subjects.BehaviorSubject
import io.reactivex.rxjava3.subjects.PublishSubject
import io.reactivex.rxjava3.subjects.UnicastSubject

interface Store<State : Any> : Disposable {
    val state: Observable<State>
}

interface Knot<State : Any, Change : Any> : Store<State> {
    val change: Consumer<Change>
}

/** Builds a knot and starts it: its event sources run from here on. */
fun <State : Any, Change : Any, Action : Any> knot(
    block: KnotBuilder<State, Change, Action>.() -> Unit,
): Knot<State, Change> {
    val builder = KnotBuilder<State, Change, Action>().apply(block)
    val reducer = checkNotNull(builder.reducer) { "changes { reduce { } } is required" }
    return KnotEngine<State, Change, Action>(builder.stateBuilder).apply {
        start({ state, change -> state.reducer(change) }, builder.eventSources, builder.actionsBuilder)
    }
}

class KnotBuilder<State : Any, Change : Any, Action : Any> internal constructor() {
    internal val stateBuilder = StateBuilder<State>()
    internal val actionsBuilder = ActionsBuilder<Change, Action>()
    internal val eventSources = EventsBuilder<Change>()
    internal var reducer: (State.(Change) -> Effect<State, Action>)? = null

    fun state(block: StateBuilder<State>.() -> Unit) = stateBuilder.block()

    fun changes(block: ChangesBuilder<State, Change, Action>.() -> Unit) = ChangesBuilder(this).block()

    fun actions(block: ActionsBuilder<Change, Action>.() -> Unit) = actionsBuilder.block()

    fun events(block: EventsBuilder<Change>.() -> Unit) = eventSources.block()

    class ChangesBuilder<State : Any, Change : Any, Action : Any> internal constructor(
        private val knot: KnotBuilder<State, Change, Action>,
    ) {
        fun reduce(reducer: State.(change: Change) -> Effect<State, Action>) {
            knot.reducer = reducer
        }

        val State.only: Effect<State, Action> get() = Effect.WithAction(this)

        operator fun State.plus(action: Action?): Effect<State, Action> = Effect.WithAction(this, action)

        fun State.unexpected(change: Change): Nothing = error("Unexpected $change in $this")
    }
}

class StateBuilder<State : Any> internal constructor() {
    var initial: State? = null
    internal val watchers = mutableListOf<(State) -> Unit>()

    /** Sees every state the knot publishes, the initial one included. */
    fun watchAll(watcher: (State) -> Unit) {
        watchers += watcher
    }
}

class EventsBuilder<Change : Any> internal constructor() {
    internal val sources = mutableListOf<() -> Observable<Change>>()

    /** A source is subscribed when the knot starts; each item it emits is reduced as a change. */
    fun source(source: () -> Observable<Change>) {
        sources += source
    }
}

class ActionsBuilder<Change : Any, Action : Any> internal constructor() {
    internal val transformers = mutableListOf<(Observable<Action>) -> Observable<Change>>()
    internal val watchers = mutableListOf<(Action) -> Unit>()

    inline fun <reified A : Action> perform(noinline transformer: Observable<A>.() -> Observable<Change>) =
        performAll(TypedActionTransformer(A::class.java, transformer))

    inline fun <reified T : Action> watch(noinline watcher: (T) -> Unit) =
        watchAll(TypedWatcher(T::class.java, watcher))

    fun performAll(transformer: (Observable<Action>) -> Observable<Change>) {
        transformers += transformer
    }

    fun watchAll(watcher: (Action) -> Unit) {
        watchers += watcher
    }
}

class TypedActionTransformer<Action : Any, Change : Any, A : Action>(
    private val type: Class<A>,
    private val transform: (Observable<A>) -> Observable<Change>,
) : (Observable<Action>) -> Observable<Change> {
    override fun invoke(actions: Observable<Action>): Observable<Change> = transform(actions.ofType(type))
}

class TypedWatcher<Type : Any, T : Type>(
    private val type: Class<T>,
    private val watch: (T) -> Unit,
) : (Type) -> Unit {
    override fun invoke(value: Type) {
        if (type.isInstance(value)) watch(type.cast(value))
    }
}

sealed class Effect<State : Any, Action : Any> {
    internal abstract val state: State
    internal abstract val action: Action?

    class WithAction<State : Any, Action : Any>(
        override val state: State,
        override val action: Action? = null,
    ) : Effect<State, Action>()
}

/**
 * Reduces changes one at a time: the serialized subject queues a change that arrives while another
 * is reduced, from any thread. A state that is the same instance as the last one is not published.
 * An error in a reducer or a performer ends the knot and goes to RxJavaPlugins.onError.
 */
internal open class KnotEngine<State : Any, Change : Any, Action : Any>(
    private val stateBuilder: StateBuilder<State>,
) : Knot<State, Change> {
    private val states = BehaviorSubject.createDefault(checkNotNull(stateBuilder.initial) { "state { initial } is required" })
    private val changes = PublishSubject.create<Change>().toSerialized()
    private val actions = PublishSubject.create<Action>().toSerialized()
    private val disposables = CompositeDisposable()

    override val state: Observable<State> = states.hide()
    override val change: Consumer<Change> = Consumer { changes.onNext(it) }

    fun start(
        reduce: (State, Change) -> Effect<State, Action>,
        events: EventsBuilder<Change>,
        actionsBuilder: ActionsBuilder<Change, Action>,
    ) {
        for (watcher in stateBuilder.watchers) disposables.add(states.subscribe(watcher))
        disposables.add(changes.subscribe { change ->
            val effect = reduce(states.value!!, change)
            if (effect.state !== states.value) states.onNext(effect.state)
            effect.action?.let(actions::onNext)
        })
        for (watcher in actionsBuilder.watchers) disposables.add(actions.subscribe(watcher))
        for (transformer in actionsBuilder.transformers) {
            // A performer may subscribe later, on its own thread: the actions before that wait for it.
            val pending = UnicastSubject.create<Action>()
            disposables.add(actions.subscribe(pending::onNext))
            disposables.add(transformer(pending.publish().autoConnect()).subscribe(changes::onNext))
        }
        for (source in events.sources) disposables.add(source().subscribe(changes::onNext))
    }

    override fun dispose() = disposables.dispose()

    override fun isDisposed(): Boolean = disposables.isDisposed
}
