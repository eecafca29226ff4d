package app.payment;

import Lh.u_2;
import payments.PaymentMethod;

public interface AvailabilityObserver {
    /**
     * Not suspending: returns a u_2 for the given kind.
     */
    u_2 observe(PaymentMethod.PaymentMethodKind paymentMethodKind);
}
