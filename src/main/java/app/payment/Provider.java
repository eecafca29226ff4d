package app.payment;

import Di.g_2;

import payments.PaymentMethod;

import java.util.List;

public interface Provider {
    /**
     * Takes no arguments and returns a g_2 on each invoke.
     */
    g_2<List<PaymentMethod>> invoke();
}
