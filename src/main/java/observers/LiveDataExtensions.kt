package observers

import androidx.lifecycle.LiveData
import androidx.lifecycle.LifecycleOwner

/** A value that is handled once, such as a navigation, even if it is observed again. */
class Event<out T>(private val content: T) {

    private var handled = false

    /** The content, the first time only. */
    fun take(): T? = if (handled) null else content.also { handled = true }
}

object LiveDataExtensions {

    fun <T> observe(owner: LifecycleOwner, data: LiveData<T>, observer: (T) -> Unit) {
        data.observe(owner) { observer(it) }
    }

    /** Hands each event's content to [observer] once. */
    fun <T> observeEvents(owner: LifecycleOwner, data: LiveData<Event<T>>, observer: (T) -> Unit) {
        data.observe(owner) { event -> event.take()?.let(observer) }
    }
}
