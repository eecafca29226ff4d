package flowutils

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filterNotNull

/**
 * Turns a stream that may emit null (such as a list not loaded yet) into one of its values only.
 */
object FlowConverter {

    @JvmStatic
    fun <T : Any> asFlow(flow: Flow<T?>): Flow<T> = flow.filterNotNull()
}

fun <T : Any> Flow<T?>.asFlow(): Flow<T> = FlowConverter.asFlow(this)
