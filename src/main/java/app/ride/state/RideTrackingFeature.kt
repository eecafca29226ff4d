/*
 * Feeds ride updates into a composite knot. Each ride emitted by the observer for rideId is paired
 * with the provider and the matching product from the loaded bootstrap data. That pairing is
 * turned into ride data and a ride status and wrapped in a RideResponseChange, which the reducer
 * folds into the state. A loading state becomes loaded and carries over its settings and config,
 * while a loaded state has only rideData and rideStatus replaced.
 */
package app.ride.state

import de.halfbit.knot3.CompositeKnot
import de.halfbit.knot3.EventsBuilder
import de.halfbit.knot3.PrimeBuilder
import bootstrap.BootstrapService
import app.feature.Feature
import app.feature.flowSource
import ridemodel.RideState
import app.ride.observer.RideObserver
import app.time.TimeProvider
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.rx3.asFlow

/**
 * Coordinates the ride
 *
 * the combination of the ApiRideResponse and Product leads to the RideStatus
 */
class RideTrackingFeature(
    private val bootstrapRepository: BootstrapService,
    private val rideId: String,
    private val rideObserver: RideObserver,
    private val timeProvider: TimeProvider,
) : Feature {
    override fun install(knot: CompositeKnot<RideState>) {
        knot.registerPrime(::registerRideHandlers)
    }

    private fun registerRideHandlers(prime: PrimeBuilder<RideState, RideResponseChange, Any>) {
        prime.changes(::registerChangeHandlers)
        prime.events(::registerEventHandlers)
    }

    private fun registerChangeHandlers(changes: PrimeBuilder.ChangesBuilder<RideState, RideResponseChange, Any>) {
        // The when is an expression over both state kinds, so every RideResponseChange produces a
        // new state.
        changes
            .reduce(RideResponseChange::class) { state, change ->
                val newState = when (state) {
                    is RideState.LoadingState -> RideState.LoadedState(
                        rideData = change.rideData,
                        rideStatus = change.rideStatus,
                        settings = state.settings,
                        config = state.config,
                    )
                    is RideState.LoadedState -> state.copy(
                        rideData = change.rideData,
                        rideStatus = change.rideStatus,
                    )
                }
                // Both branches emit the new state without any follow-up action.
                changes.only(newState)
            }
    }

    private fun registerEventHandlers(events: EventsBuilder<RideResponseChange>) {
        events.flowSource {
            createRideStateFlow()
        }
    }

    private fun createRideStateFlow(): Flow<RideResponseChange> {
        // The Rx stream is converted to a Flow so it can serve as the flowSource. Bootstrap state
        // is read again on every ride emission, not once.
        return rideObserver.observe(rideId).asFlow()
            .map { ride ->
                when (val bootstrap = bootstrapRepository.state()) {
                    is BootstrapService.BootstrapState.Unavailable ->
                        error("No Bootstrap in ${this@RideTrackingFeature::class.java.name}")
                    is BootstrapService.BootstrapState.Loaded -> {
                        val response = bootstrap.data
                        val provider = response.provider
                        // If no bootstrap product matches ride.productId, the !! throws. This ends
                        // the flow with an error, just like an unavailable bootstrap does above.
                        val product = response.products.find { it.id == ride.productId }!!
                        Triple(ride, provider, product)
                    }
                }
            }
            .map { (ride, provider, product) ->
                val now = timeProvider.now()
                val rideData = RideSnapshot(
                    ride = ride,
                    now = now,
                ).toRideData()
                // The status is built from ride, product and provider only, without the sampled
                // time.
                val rideStatus = createRideStatus(
                    ride = ride,
                    product = product,
                    provider = provider,
                )

                RideResponseChange(
                    rideData = rideData,
                    rideStatus = rideStatus,
                )
            }
    }
}
