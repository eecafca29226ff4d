/*
 * Suspend-style fetch by id and payment method, with the result delivered through the
 * continuation.
 */
package app.payment;

import payments.PaymentMethod;

import kotlin.coroutines.Continuation;

public interface TypedFetcher {
    Object fetchWithType(String id, PaymentMethod paymentMethod, Continuation continuation);
}
