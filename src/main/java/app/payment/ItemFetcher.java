package app.payment;

import payments.ItemType;

import kotlin.coroutines.Continuation;

public interface ItemFetcher {
    /**
     * Suspend function: returns the fetched result or COROUTINE_SUSPENDED.
     */
    Object fetchByType(ItemType itemType, Continuation continuation);
}
