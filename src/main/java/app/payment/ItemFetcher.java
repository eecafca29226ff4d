/*
 * Suspend-style lookup of the set of payment method kinds for an item type.
 */
package app.payment;

import payments.ItemType;
import payments.PaymentMethod;

import kotlin.coroutines.Continuation;

public interface ItemFetcher {
    Object fetchByType(ItemType itemType, Continuation<? super java.util.Set<PaymentMethod.PaymentMethodKind>> continuation);
}
