/*
 * Returns a purchase result for a payment method, given a function that maps a string to a Single
 * of purchase result.
 */
package app.payment;

import io.reactivex.rxjava3.core.Single;
import payments.PaymentMethod;

import kotlin.jvm.functions.Function1;

public interface ItemUpdater {
    Single<PurchaseResult> updateWith(PaymentMethod paymentMethod, Function1<? super String, ? extends Single<PurchaseResult>> transform);
}
