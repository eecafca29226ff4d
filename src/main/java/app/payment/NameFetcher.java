package app.payment;

import kotlin.coroutines.Continuation;

public interface NameFetcher {
    /**
     * Suspend function: returns the name result or COROUTINE_SUSPENDED.
     */
    Object fetchName(String key, Continuation continuation);
}
