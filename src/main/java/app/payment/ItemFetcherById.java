/*
 * Fetches a purchase result for an id, an index and a payment method.
 */
package app.payment;

import io.reactivex.rxjava3.core.Single;
import payments.PaymentMethod;

public interface ItemFetcherById {
    Single<PurchaseResult> fetchItem(String id, int index, PaymentMethod paymentMethod);
}
