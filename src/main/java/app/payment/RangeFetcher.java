/*
 * Fetches a purchase result for an offset, a limit and a payment method.
 */
package app.payment;

import io.reactivex.rxjava3.core.Single;
import payments.PaymentMethod;

public interface RangeFetcher {
    Single<PurchaseResult> fetchRange(int offset, int limit, PaymentMethod paymentMethod);
}
