package app.payment;

import Lh.u_2;
import payments.PaymentMethod;

public interface ItemFetcherById {
    /**
     * Not suspending: returns u_2 for the id, index and method given.
     */
    u_2 fetchItem(String id, int index, PaymentMethod paymentMethod);
}
