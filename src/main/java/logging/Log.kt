package logging

/**
 * The app's log, written to [android.util.Log]. A tag that is not a String is named by its class.
 */
object Log {

    private const val TAG = "App"

    /** Whether messages of [level] are logged; by default Android logs INFO and above. */
    fun isLoggable(level: LogLevel): Boolean = android.util.Log.isLoggable(TAG, level.priority)

    fun isEnabled(level: LogLevel): Boolean = isLoggable(level)

    fun info(tag: Any, message: String) {
        android.util.Log.i(tagOf(tag), message)
    }

    fun warn(tag: Any, message: String, throwable: Throwable?) {
        android.util.Log.w(tagOf(tag), message, throwable)
    }

    fun error(tag: Any, message: String, throwable: Throwable?) {
        android.util.Log.e(tagOf(tag), message, throwable)
    }

    private fun tagOf(tag: Any): String =
        tag as? String ?: tag.javaClass.simpleName.ifEmpty { tag.javaClass.name }
}
