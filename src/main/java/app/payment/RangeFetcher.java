package app.payment;

import Lh.u_2;
import payments.PaymentMethod;

public interface RangeFetcher {
    /**
     * Not suspending: returns u_2 for the offset and limit given.
     */
    u_2 fetchRange(int offset, int limit, PaymentMethod paymentMethod);
}
