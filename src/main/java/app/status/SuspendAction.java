/*
 * Suspend-style action that takes no arguments besides the continuation.
 */
package app.status;

import kotlin.coroutines.Continuation;

public interface SuspendAction {
    Object run(Continuation continuation);
}
