package logging

/**
 * The levels the app logs at, with the priority each has in [android.util.Log].
 */
enum class LogLevel(val priority: Int) {
    INFO(android.util.Log.INFO),
    WARN(android.util.Log.WARN),
    ERROR(android.util.Log.ERROR),
}
