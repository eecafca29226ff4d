package app.payment;

import kotlinx.coroutines.flow.Flow;

import payments.PaymentMethod;

import java.util.List;

public interface Provider {
    /**
     * Takes no arguments and returns a Flow on each invoke.
     */
    Flow<List<PaymentMethod>> invoke();
}
