/*
 * Callback that receives a chosen payment method and returns nothing.
 */
package app.payment;

import payments.PaymentMethod;

public interface Selector {
    void select(PaymentMethod paymentMethod);
}
