/*
 * Suspend-style call that takes a string key and a continuation.
 */
package app.payment;

import kotlin.coroutines.Continuation;

public interface KeyFetcher {
    Object fetchBy(String key, Continuation continuation);
}
