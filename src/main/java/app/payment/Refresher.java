/*
 * Suspend-style refresh that takes no arguments besides the continuation.
 */
package app.payment;

import kotlin.coroutines.Continuation;

public interface Refresher {
    Object refresh(Continuation continuation);
}
