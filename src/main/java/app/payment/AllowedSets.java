/*
 * Maps an item type to the provider methods the ApiProvider allows for it, and maps a provider
 * method to the payment method kinds it stands for. Both public methods delegate to private
 * switches. getAllowedSet reads a per-item set from the provider, except for failed payments.
 * getMethodsFor returns a fixed list for each provider method, whatever the provider allows.
 */
package app.payment;

import com.dormeria.lib.api.v1.models.ApiProvider;

import payments.ItemType;
import payments.PaymentMethod.PaymentMethodKind;
import paymenttypes.ProviderMethod;

import java.util.List;
import java.util.Set;

import kotlin.NoWhenBranchMatchedException;
import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;

public abstract class AllowedSets {
    public static final Set getAllowedSet(ApiProvider apiProvider, ItemType itemType) {
        return AllowedSets.resolveAllowedSet(apiProvider, itemType);
    }

    public static final List getMethodsFor(ProviderMethod providerMethod) {
        return AllowedSets.resolveMethods(providerMethod);
    }

    private static final Set resolveAllowedSet(ApiProvider apiProvider, ItemType itemType) {
        Set allowedSet;
        // A null item type throws NullPointerException at the switch. A constant not listed here
        // reaches the default and throws NoWhenBranchMatchedException.
        switch (itemType) {
            case RIDE:
                allowedSet = apiProvider.getRidePaymentMethods();
                break;
            case TIP:
                allowedSet = apiProvider.getTipPaymentMethods();
                break;
            case SERVICE_CREDITS:
                allowedSet = apiProvider.getServiceCreditsPaymentMethods();
                break;
            case PERSONAL_DISCOUNT:
                allowedSet = apiProvider.getWelsaVikPaymentMethods();
                break;
            case FAILED_PAYMENTS:
                // Failed payments ignore the provider's configuration and always get the
                // one-element set holding PSP_PROVIDED.
                allowedSet = SetsKt.setOf(ProviderMethod.PSP_PROVIDED);
                break;
            case TICKETING_PRODUCT:
                allowedSet = apiProvider.getTicketingProductPaymentMethods();
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }
        return allowedSet;
    }

    private static final List resolveMethods(ProviderMethod providerMethod) {
        List methodKinds;
        switch (providerMethod) {
            case CASH:
                methodKinds = CollectionsKt.listOf(PaymentMethodKind.CASH);
                break;
            case LOGPAY:
            case STRIPE:
            // The three PSP-backed methods share the same three kinds, in the order card, SEPA
            // debit, PayPal. This list does not check which of them the provider actually enables.
            case PSP_PROVIDED:
                methodKinds = CollectionsKt.listOf(new PaymentMethodKind[]{PaymentMethodKind.CARD, PaymentMethodKind.SEPA_DEBIT, PaymentMethodKind.PAYPAL});
                break;
            case PUBLIC_TRANSPORT_TICKET:
                // PUBLIC_TRANSPORT_TICKET and UNSUPPORTED both map to an empty list, so they add
                // no payment method kind.
                methodKinds = CollectionsKt.emptyList();
                break;
            case SERVICE_CREDITS:
                methodKinds = CollectionsKt.listOf(PaymentMethodKind.SERVICE_CREDITS);
                break;
            case POS_PAYMENT:
                methodKinds = CollectionsKt.listOf(PaymentMethodKind.IN_VEHICLE);
                break;
            case UNSUPPORTED:
                methodKinds = CollectionsKt.emptyList();
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }
        return methodKinds;
    }
}
