/*
 * Reports, as an RxJava Single, the result for one payment method kind.
 */
package app.payment;

import io.reactivex.rxjava3.core.Single;
import payments.PaymentMethod;

public interface AvailabilityObserver {
    Single observe(PaymentMethod.PaymentMethodKind paymentMethodKind);
}
