package app.payment;

import Lh.u_2;
import payments.PaymentMethod;

import kotlin.jvm.functions.Function1;

public interface ItemUpdater {
    /**
     * Not suspending: returns u_2; transform is a Kotlin Function1 for paymentMethod.
     */
    u_2 updateWith(PaymentMethod paymentMethod, Function1 transform);
}
