package ridecore

import com.dormeria.lib.api.v1.models.ApiLocation
import com.dormeria.lib.api.v1.models.ApiOfferedSolution
import com.dormeria.lib.api.v1.models.ApiStation
import com.dormeria.lib.api.v1.models.ApiVehicle
import ridemodel.RideSignal
import java.time.Instant

typealias Signal = RideSignal

typealias Station = ApiStation

/**
 * The time a location is passed: unknown, one time, or a range from [Range.instant] on.
 */
sealed class TimeLabel {
    data object None : TimeLabel()
    data class Exact(val instant: Instant) : TimeLabel()
    data class Range(val instant: Instant, val timeRangeLabel: ClosedRange<Instant>) : TimeLabel()
}

/** One time gives an exact label, several give the range from the earliest to the latest. */
fun ApiLocation.toTimeLabel(): TimeLabel = when (times.size) {
    0 -> TimeLabel.None
    1 -> TimeLabel.Exact(times.single())
    else -> TimeLabel.Range(times.min(), times.min()..times.max())
}

/** Make, model and colour, as far as they are known. */
fun ApiVehicle.makeWithColor(): String = listOfNotNull(manufacturer, model, color).joinToString(" ")

/** The passenger confirms boarding at a station where a DRT hop starts. */
fun ApiOfferedSolution.Hop.isConfirmableStart(): Boolean =
    type == ApiOfferedSolution.Hop.Type.DRT && departurePlatform.station != null

/** The passenger confirms leaving at a station where a DRT hop ends. */
fun ApiOfferedSolution.Hop.isConfirmableEnd(): Boolean =
    type == ApiOfferedSolution.Hop.Type.DRT && arrivalPlatform.station != null

/** Null when any id is not a number. */
fun List<String>.toIntArrayOrNull(): IntArray? = IntArray(size) { this[it].toIntOrNull() ?: return null }
