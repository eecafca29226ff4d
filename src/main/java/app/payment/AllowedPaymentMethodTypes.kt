package app.payment

import bootstrap.BootstrapService
import payments.ItemType
import payments.PaymentMethod.PaymentMethodKind
import paymenttypes.ProviderMethod

/**
 * The kinds of payment method that the provider allows for an item type and offers at all. Without
 * bootstrap data none is allowed.
 */
class AllowedPaymentMethodTypes(private val bootstrapService: BootstrapService) : ItemFetcher {

    override suspend fun fetchByType(itemType: ItemType): Set<PaymentMethodKind> =
        when (val state = bootstrapService.state()) {
            BootstrapService.BootstrapState.Unavailable -> emptySet()
            is BootstrapService.BootstrapState.Loaded -> AllowedSets.getAllowedSet(state.data.provider, itemType)
                .filterIsInstance<ProviderMethod>()
                .flatMap { AllowedSets.getMethodsFor(it).filterIsInstance<PaymentMethodKind>() }
                .filterTo(mutableSetOf()) { AvailabilityChecks.isAvailable(state.data, it) }
        }
}
