package app.payment;

import Lh.u_2;

public interface RequestSender {
    /**
     * Not suspending: returns u_2 built from the key and value.
     */
    u_2 request(String key, String value);
}
