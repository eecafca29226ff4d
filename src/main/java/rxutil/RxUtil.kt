package rxutil

import io.reactivex.rxjava3.core.Observable
import java.util.Optional

/** Maps each item with [f]; a null result is passed on as an empty Optional. */
fun <T : Any, R : Any> Observable<out T>.mapWith(f: (T) -> R?): Observable<Optional<R>> = map { Optional.ofNullable(f(it)) }

/** Maps each item with [f] and drops the null results. */
fun <T : Any, R : Any> Observable<out T>.mapNotNull(f: (T) -> R?): Observable<R> = concatMapIterable { listOfNotNull(f(it)) }
