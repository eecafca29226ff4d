/*
 * Suspend-style fetch that takes only a continuation and returns its result as Object.
 */
package app.payment;

import kotlin.coroutines.Continuation;

public interface DataLoader {
    Object fetchData(Continuation continuation);
}
