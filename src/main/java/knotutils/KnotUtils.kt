package knotutils

import de.halfbit.knot3.EventsBuilder
import de.halfbit.knot3.KnotBuilder
import kotlinx.coroutines.rx3.rxSingle
import logging.Log
import logging.LogLevel

/** Logs each state the knot takes and each action it emits under [tag]. */
fun <S : Any, C : Any, A : Any> KnotBuilder<S, C, A>.withLogging(tag: String) {
    state { watchAll { if (Log.isLoggable(LogLevel.INFO)) Log.info(tag, "State: $it") } }
    actions { watchAll { if (Log.isLoggable(LogLevel.INFO)) Log.info(tag, "Action: $it") } }
}

/** Runs [block] once when the knot starts and reduces the change it returns. */
fun <C : Any> EventsBuilder<C>.coroutineSource(block: suspend () -> C) {
    source { rxSingle { block() }.toObservable() }
}
