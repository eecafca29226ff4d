package app.ride.state

import Lh.o_2
import Qh.e_2
import message.ErrorMessage
import ridemodel.MapAction
import app.ride.status.RideStatusContext
import rxutil.mapNotNull
import kotlin.Triple

private fun o_2<RideStatusContext>.toStationTriple() = mapNotNull {
    // The value must be a MapAction, or the cast throws. Actions other than StationFocus map to
    // null.
    val result = (it.value as MapAction)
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

internal fun o_2<RideStatusContext>.mapStationTriples() =
    toStationTriple()

/**
 * StationSelectionFeature matches this id against the hop endpoints of the offered solution.
 */
internal fun e_2.routeStationClick(stationId: String): Unit =
    accept(
        StationSelectionFeature.StationAction.StationClicked(stationId)
    )
