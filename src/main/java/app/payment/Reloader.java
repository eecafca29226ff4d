/*
 * Suspend-style reload that takes no arguments besides the continuation.
 */
package app.payment;

import kotlin.coroutines.Continuation;

public interface Reloader {
    Object reload(Continuation continuation);
}
