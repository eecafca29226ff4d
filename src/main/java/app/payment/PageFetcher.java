package app.payment;

import Lh.u_2;
import payments.PaymentMethod;

import java.util.List;

public interface PageFetcher {
    /**
     * Not suspending: returns u_2 for the query, items and paging values.
     */
    u_2 fetchPage(PaymentMethod paymentMethod, String query, List items, int page, int pageSize);
}
