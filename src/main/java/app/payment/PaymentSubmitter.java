/*
 * Suspend-style submit that takes two strings, a count and a payment method.
 */
package app.payment;

import payments.PaymentMethod;

import kotlin.coroutines.Continuation;

public interface PaymentSubmitter {
    Object submit(String key, String value, int count, PaymentMethod paymentMethod, Continuation continuation);
}
