package errors

import events.ErrorFlow
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.flow.produceIn
import message.ErrorMessage

object ErrorChannel {
    /**
     * Collects [errors] in a child of the calling coroutine and buffers them, so a slow reader
     * takes them one at a time without holding up the stream; it ends with the caller.
     */
    suspend fun of(errors: ErrorFlow): ReceiveChannel<ErrorMessage> =
        errors.produceIn(CoroutineScope(currentCoroutineContext()))
}
