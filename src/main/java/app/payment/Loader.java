/*
 * Suspend-style load that takes no arguments besides the continuation.
 */
package app.payment;

import kotlin.coroutines.Continuation;

public interface Loader {
    Object load(Continuation continuation);
}
