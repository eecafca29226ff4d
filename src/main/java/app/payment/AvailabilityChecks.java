/*
 * Decides whether a payment method kind can be offered, from the provider in the bootstrap
 * response. Each kind first needs its matching provider method in the provider's method types.
 * Card and SEPA debit then also need the kind in the LOGPAY or STRIPE list, and PayPal needs it in
 * the LOGPAY list only. A PSP list is read only when the provider's PSP type matches it, and
 * service credits also need the provider's feature flag.
 */
package app.payment;

import com.dormeria.lib.api.v1.models.ApiBootstrapResponse;
import com.dormeria.lib.api.v1.models.ApiProvider;
import com.dormeria.lib.api.v1.models.ApiProviderExtensions;

import payments.PaymentMethod;
import paymenttypes.ProviderMethod;
import paymenttypes.ProviderPaymentKind;
import paymenttypes.StripePaymentKind;

import java.util.Set;

import kotlin.NoWhenBranchMatchedException;
import kotlin.collections.SetsKt;

public abstract class AvailabilityChecks {
    public static final boolean isAvailable(ApiBootstrapResponse apiBootstrapResponse, PaymentMethod.PaymentMethodKind paymentMethodKind) {
        return AvailabilityChecks.isMethodAvailable(apiBootstrapResponse, paymentMethodKind);
    }

    // A missing method list counts as empty
    private static final boolean supportsLogpayMethod(ApiProvider apiProvider, ProviderPaymentKind providerPaymentKind) {
        // A provider of any other PSP type never supports a LOGPAY kind, whatever its LOGPAY list
        // holds.
        if (apiProvider.getPspType() != ApiProvider.PspType.LOGPAY) {
            return false;
        }
        Set set = apiProvider.getLogpayPaymentMethodTypes();
        if (set == null) {
            set = SetsKt.emptySet();
        }
        return set.contains(providerPaymentKind);
    }

    private static final boolean isMethodAvailable(ApiBootstrapResponse apiBootstrapResponse, PaymentMethod.PaymentMethodKind paymentMethodKind) {
        // A null kind throws NullPointerException at the switch. A constant not listed here throws
        // NoWhenBranchMatchedException.
        switch (paymentMethodKind) {
            case CASH:
                Set set = ApiProviderExtensions.paymentMethodTypes(apiBootstrapResponse.getProvider());
                return set.contains(ProviderMethod.CASH);
            case SERVICE_CREDITS:
                Set set2 = ApiProviderExtensions.paymentMethodTypes(apiBootstrapResponse.getProvider());
                // Both conditions must hold: with SERVICE_CREDITS listed but the feature flag off,
                // the result is false.
                if (set2.contains(ProviderMethod.SERVICE_CREDITS)) {
                    return apiBootstrapResponse.getProvider().getFeatures().isServiceCreditsEnabled();
                }
                return false;
            case IN_VEHICLE:
                Set set3 = ApiProviderExtensions.paymentMethodTypes(apiBootstrapResponse.getProvider());
                return set3.contains(ProviderMethod.POS_PAYMENT);
            case CARD:
                Set set4 = ApiProviderExtensions.paymentMethodTypes(apiBootstrapResponse.getProvider());
                if (set4.contains(ProviderMethod.PSP_PROVIDED)) {
                    // Example: a STRIPE provider listing PSP_PROVIDED with Stripe types {CARD}
                    // gives true here, while SEPA debit for the same provider gives false.
                    return AvailabilityChecks.hasAnyProvider(apiBootstrapResponse.getProvider(), ProviderPaymentKind.CARD, StripePaymentKind.CARD);
                }
                return false;
            case SEPA_DEBIT:
                Set set5 = ApiProviderExtensions.paymentMethodTypes(apiBootstrapResponse.getProvider());
                if (set5.contains(ProviderMethod.PSP_PROVIDED)) {
                    return AvailabilityChecks.hasAnyProvider(apiBootstrapResponse.getProvider(), ProviderPaymentKind.SEPA_DEBIT, StripePaymentKind.SEPA_DEBIT);
                }
                return false;
            case PAYPAL:
                Set set6 = ApiProviderExtensions.paymentMethodTypes(apiBootstrapResponse.getProvider());
                if (set6.contains(ProviderMethod.PSP_PROVIDED)) {
                    // PayPal has no STRIPE check, so a STRIPE provider gets false here even when
                    // PSP_PROVIDED is listed.
                    return AvailabilityChecks.supportsLogpayMethod(apiBootstrapResponse.getProvider(), ProviderPaymentKind.PAYPAL);
                }
                return false;
            default:
                throw new NoWhenBranchMatchedException();
        }
    }

    private static final boolean hasAnyProvider(ApiProvider apiProvider, ProviderPaymentKind providerPaymentKind, StripePaymentKind stripePaymentKind) {
        // A null kind skips that PSP's check and counts as unsupported. Each lookup first matches
        // the PSP type, so at most one of the two flags can be true for a given provider.
        boolean logpaySupported = providerPaymentKind != null && AvailabilityChecks.supportsLogpayMethod(apiProvider, providerPaymentKind);
        boolean stripeSupported = stripePaymentKind != null && AvailabilityChecks.hasStripeMethod(apiProvider, stripePaymentKind);
        return logpaySupported || stripeSupported;
    }

    private static final boolean hasStripeMethod(ApiProvider apiProvider, StripePaymentKind stripePaymentKind) {
        // This mirrors the LOGPAY check: the STRIPE list is read only for a STRIPE provider, and a
        // null list counts as empty.
        if (apiProvider.getPspType() != ApiProvider.PspType.STRIPE) {
            return false;
        }
        Set set = apiProvider.getStripePaymentMethodTypes();
        if (set == null) {
            set = SetsKt.emptySet();
        }
        return set.contains(stripePaymentKind);
    }
}
