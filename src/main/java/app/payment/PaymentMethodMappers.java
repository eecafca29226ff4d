/*
 * Converts a processor payment method (card, SEPA or PayPal) into a DestinationKind in two ways.
 * toOption wraps the matching PaymentOption.Kind in a new PaymentOption. toMethod builds a default
 * destination: new card and SEPA destinations, or the shared PaypalDestination instance.
 */
package app.payment;

import paymentsetup.CardDestination;
import paymentsetup.DestinationKind;
import paymentsetup.PaymentOption;
import paymentsetup.PaypalDestination;
import paymentsetup.SepaDestination;

import kotlin.NoWhenBranchMatchedException;

public abstract class PaymentMethodMappers {
    public static final DestinationKind toOption(PaymentProcessor.PaymentMethod paymentMethod) {
        return PaymentMethodMappers.toBackendType(paymentMethod);
    }

    public static final DestinationKind toMethod(PaymentProcessor.PaymentMethod paymentMethod) {
        return PaymentMethodMappers.toDefaultOption(paymentMethod);
    }

    private static final DestinationKind toBackendType(PaymentProcessor.PaymentMethod paymentMethod) {
        PaymentOption.Kind kind;
        // A null method throws NullPointerException at the switch. A constant outside the three
        // throws NoWhenBranchMatchedException.
        switch (paymentMethod) {
            case CreditCard:
                kind = PaymentOption.Kind.CARD;
                break;
            case Sepa:
                kind = PaymentOption.Kind.SEPA_DEBIT;
                break;
            case Paypal:
                kind = PaymentOption.Kind.PAYPAL;
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }
        // Each call returns a new PaymentOption, even when the kind is the same.
        return new PaymentOption(kind);
    }

    private static final DestinationKind toDefaultOption(PaymentProcessor.PaymentMethod paymentMethod) {
        DestinationKind destinationKind;
        // Uses the same switch rules as toBackendType for null and unlisted constants.
        switch (paymentMethod) {
            case CreditCard:
                // Kotlin constructor with all default arguments
                destinationKind = new CardDestination();
                break;
            case Sepa:
                destinationKind = new SepaDestination();
                break;
            case Paypal:
                // PayPal reuses one instance, so two PayPal results are the same object, unlike
                // the card and SEPA results.
                destinationKind = PaypalDestination.INSTANCE;
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }
        return destinationKind;
    }
}
