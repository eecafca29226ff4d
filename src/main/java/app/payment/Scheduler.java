/*
 * Returns a purchase result for an id and a payment method at a given Instant.
 */
package app.payment;

import io.reactivex.rxjava3.core.Single;
import payments.PaymentMethod;

import java.time.Instant;

public interface Scheduler {
    Single<PurchaseResult> scheduleAt(String id, PaymentMethod paymentMethod, Instant instant);
}
