package channels

import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.receiveAsFlow

/** Hands one-shot effects to the screen that shows them, in order; effects wait until it receives them. */
class EffectChannel {

    private val channel = Channel<Any>(Channel.UNLIMITED)

    /** The effects, each to one collector. */
    val effects: Flow<Any> = channel.receiveAsFlow()

    fun send(effect: Any) {
        channel.trySend(effect)
    }
}
