package app.payment;

import kotlin.coroutines.Continuation;
import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public interface PaymentProcessor {
    /**
     * Suspend function: returns the charge result or COROUTINE_SUSPENDED.
     */
    Object charge(PaymentProcessor.PaymentMethod paymentMethod, Continuation continuation);

    public enum PaymentMethod {
        CreditCard,
        Sepa,
        Paypal;


        /**
         * Built once from values(), in declaration order.
         */
        private static final EnumEntries entries = EnumEntriesKt.enumEntries(PaymentProcessor.PaymentMethod.values());
    }
}
