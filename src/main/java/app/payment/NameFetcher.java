/*
 * Suspend-style call on a string key that completes with either a Unit result or an
 * OperationError.
 */
package app.payment;

import errors.OperationError;
import result.ActionResult;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public interface NameFetcher {
    Object invoke(String key, Continuation<? super ActionResult<Unit, OperationError>> continuation);
}
