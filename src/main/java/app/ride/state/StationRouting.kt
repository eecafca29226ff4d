/*
 * Converts ride status contexts that carry a StationFocus into triples of target geolocation,
 * label message and zoom flag. routeStationClick wraps a station id in a StationClicked event and
 * sends it to a consumer.
 */
package app.ride.state

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.functions.Consumer
import message.ErrorMessage
import ridemodel.MapAction
import app.ride.status.RideStatusContext
import rxutil.mapNotNull
import kotlin.Triple

private fun Observable<out RideStatusContext<*>>.toStationTriple() = mapNotNull {
    val result = (it.value as MapAction)
    // Only StationFocus produces a triple. Any other action maps to null, and mapNotNull drops it.
    when (result) {
        is StationFocus -> {
            Triple(
                first = result.targetLocation,
                second = ErrorMessage.fromRes(result.label),
                third = result.shouldZoom && isArrivalDue(
                    result.targetLocation.arrivalEstimation,
                    it.now,
                    result.address
                )
            )
        }

        else -> null
    }
}

internal fun Observable<out RideStatusContext<*>>.mapStationTriples() =
    toStationTriple()

internal fun Consumer<in StationSelectionFeature.StationAction>.routeStationClick(stationId: String): Unit =
    accept(
        StationSelectionFeature.StationAction.StationClicked(stationId)
    )
