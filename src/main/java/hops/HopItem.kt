package hops

import com.dormeria.lib.api.v1.models.ApiOfferedSolution
import geo.Coordinate
import message.ErrorMessage

/**
 * One hop of the itinerary, with its texts ready to show.
 */
data class HopItem(
    val from: String,
    val departureStartTime: String,
    val fromCoordinates: Coordinate,
    val fromPlatformId: String?,
    val to: String,
    val arrivalTime: String,
    val toCoordinates: Coordinate,
    val toPlatformId: String?,
    val minutesOffset: Int,
    val type: ApiOfferedSolution.Hop.Type,
    val title: ErrorMessage,
    val isConfirmableStart: Boolean,
    val isConfirmableEnd: Boolean,
    val liveVehiclesLicensePlates: List<Int>,
)
