/*
 * Suspend-style operation that turns a processor payment method into a DestinationKind or an
 * OperationError, delivered through the continuation. The nested enum lists the three methods it
 * accepts.
 */
package app.payment;

import errors.OperationError;
import paymentsetup.DestinationKind;
import result.ActionResult;

import kotlin.coroutines.Continuation;
import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public interface PaymentProcessor {
    Object invoke(PaymentProcessor.PaymentMethod paymentMethod, Continuation<? super ActionResult<DestinationKind, OperationError>> continuation);

    public enum PaymentMethod {
        CreditCard,
        Sepa,
        Paypal;


        private static final EnumEntries entries = EnumEntriesKt.enumEntries(PaymentProcessor.PaymentMethod.values());
    }
}
