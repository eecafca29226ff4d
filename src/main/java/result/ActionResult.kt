package result

/**
 * The result of an action: the value it produced, or the error it failed with.
 */
sealed class ActionResult<out V, out E> {

    data class Success<out V>(val value: V) : ActionResult<V, Nothing>()

    data class Failure<out E>(val error: E) : ActionResult<Nothing, E>()
}

fun <V> success(value: V): ActionResult<V, Nothing> = ActionResult.Success(value)

fun <E> failure(error: E): ActionResult<Nothing, E> = ActionResult.Failure(error)

object ResultFactory {

    fun <V> success(value: V): ActionResult<V, Nothing> = ActionResult.Success(value)
}
