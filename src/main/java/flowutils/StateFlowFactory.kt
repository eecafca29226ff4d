package flowutils

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import logging.Log
import logging.LogLevel

/**
 * Creates the mutable state flows that screens and stores keep their state in.
 */
object StateFlowFactory {

    /**
     * A state flow that starts at [initialValue]. While [scope] is active, each state it takes is
     * logged under [tag].
     */
    @JvmStatic
    fun <T> create(initialValue: T, scope: CoroutineScope, tag: String): MutableStateFlow<T> {
        val state = MutableStateFlow(initialValue)
        scope.launch {
            state.collect {
                if (Log.isLoggable(LogLevel.INFO)) {
                    Log.info(tag, "State: $it")
                }
            }
        }
        return state
    }
}
