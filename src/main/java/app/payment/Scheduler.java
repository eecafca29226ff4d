package app.payment;

import Lh.u_2;
import payments.PaymentMethod;

import java.time.Instant;

public interface Scheduler {
    /**
     * An Instant is a point in time with no time zone attached.
     */
    u_2 scheduleAt(String id, PaymentMethod paymentMethod, Instant instant);
}
