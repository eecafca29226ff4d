package dispatcher

import androidx.fragment.app.Fragment

/** Takes the actions that screens dispatch; the activity that hosts the screens is one. */
fun interface Dispatcher {

    fun dispatch(action: Any)
}

/** Hands [action] to the nearest parent fragment that is a [Dispatcher], or else to the activity. */
fun Fragment.dispatch(action: Any) {
    val dispatcher = generateSequence(parentFragment) { it.parentFragment }.filterIsInstance<Dispatcher>().firstOrNull()
        ?: requireActivity() as Dispatcher
    dispatcher.dispatch(action)
}
