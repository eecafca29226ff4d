/*
 * Turns the offered solution of a loaded ride state into a list of hop display items for the UI.
 * solutionsStream passes each context, retyped to the loaded state, through mapSolutions; loading
 * states and rides without an offered solution become an empty Optional, and consecutive equal
 * results are dropped before the result is unwrapped into a possibly empty list. Each hop's title,
 * platform labels, times and minute offset are formatted with the context's formatters. isFresh is
 * a separate check on polyline presence and on how long ago the tentative end was.
 */
package app.ride.state

import io.reactivex.rxjava3.core.Observable
import app.ride.status.RideStatusContext
import app.ride.status.StringRes
import com.dormeria.lib.api.v1.models.ApiLocation
import com.dormeria.lib.api.v1.models.ApiOfferedSolution
import app.time.DateFormatter
import geo.Coordinates
import hops.HopItem
import optionals.component1
import optionals.toOptional
import ridecore.TimeLabel
import ridecore.isConfirmableEnd
import ridecore.isConfirmableStart
import ridecore.makeWithColor
import ridecore.toIntArrayOrNull
import ridecore.toTimeLabel
import ridemodel.RideState
import message.ErrorMessage
import java.time.Duration
import java.time.Instant
import java.time.temporal.ChronoUnit
import java.util.Optional

/**
 * Longest time after the tentative end during which a solution still counts as fresh.
 */
private val maxGap = Duration.of(2, ChronoUnit.HOURS)

/**
 * Because distinctUntilChanged runs before the unwrapping, a loading state that follows a ride
 * without a solution emits nothing, since both are an empty Optional.
 */
internal fun Observable<RideStatusContext<RideState>>.solutionsStream(): Observable<List<HopItem>> =
	distinctMappedStates(this, ::mapSolutions)
		.map(::orEmptyList)

/**
 * @return True if [encodedPolyline] is present and [tentativeEnd] is either unknown
 * or at most [maxGap] before [now], otherwise - false.
 */
internal fun isFresh(
	encodedPolyline: String?,
	now: Instant,
	tentativeEnd: Instant?
): Boolean =
	encodedPolyline != null && (tentativeEnd == null || Duration.between(tentativeEnd, now) <= maxGap)

/**
 * Returns an empty Optional when the loaded ride has no offered solution, otherwise one item per
 * hop in hop order; a solution with no hops yields an empty list inside the Optional.
 */
private fun mapSolutions(status: RideStatusContext<RideState.LoadedState>): Optional<List<HopItem>> {
	val offeredSolution = status.value.ride.offeredSolution
		?: return Optional.empty()

	return offeredSolution.hops.map { hop ->
		val vehicle = hop.vehicle
		val changeInformation = hop.details
		// A vehicle takes priority over change details, so the take-over and drop-off plates are
		// only shown for hops without a vehicle.
		val title = when {
			vehicle != null -> {
				ErrorMessage.fromResource(
					StringRes.offered_solution_start_with_vehicle,
					vehicle.makeWithColor(),
					vehicle.licensePlate
				)
			}
			changeInformation != null -> {
				val takeOver = changeInformation.takeOverVehicleLicensePlate
				val dropOff = changeInformation.dropOffVehicleLicensePlate

				// With both plates the combined resource message is used; with just one, that
				// plate is shown as raw text; with neither, the title is empty.
				when {
					takeOver != null && dropOff != null ->
						ErrorMessage.fromResource(StringRes.offered_solution_start_with_take_and_drop_off, takeOver, dropOff)
					takeOver != null ->
						ErrorMessage.fromText(takeOver)
					dropOff != null ->
						ErrorMessage.fromText(dropOff)
					else ->
						ErrorMessage.EMPTY
				}
			}
			else -> ErrorMessage.EMPTY
		}

		// Without arrival times the arrival is estimated from the departure time and the hop duration
		val arrivalTime: CharSequence =
			if (hop.arrivalPlatform.times.isNotEmpty()) {
				// Arrival times are present, so the arrival label comes straight from the arrival
				// platform.
				status.timeLabel(hop.arrivalPlatform.toTimeLabel()).toString()
			} else {
				hop.departurePlatform.toTimeLabel()
				// Example: a first departure at 10:00:00 with durationOffset 1800 gives an exact
				// arrival at 10:30:00; with no departure times the label is None and timeLabel
				// formats it to an empty string.
				val estimatedArrival = hop.departurePlatform.times.firstOrNull()?.let { departureTime ->
					TimeLabel.Exact(
						departureTime.plusSeconds(
							hop.durationOffset.toLong()
						)
					)
				} ?: TimeLabel.None
				status.timeLabel(estimatedArrival)
			}

		HopItem(
			from = status.locationLabel(hop.departurePlatform).toString(),
			departureStartTime = status.timeLabel(hop.departurePlatform.toTimeLabel()).toString(),
			fromCoordinates = Coordinates(hop.departurePlatform.lat, hop.departurePlatform.lng),
			fromPlatformId = hop.departurePlatform.id,
			to = status.locationLabel(hop.arrivalPlatform).toString(),
			arrivalTime = arrivalTime.toString(),
			toCoordinates = Coordinates(hop.arrivalPlatform.lat, hop.arrivalPlatform.lng),
			toPlatformId = hop.arrivalPlatform.id,
			minutesOffset = hop.minutesOffset(),
			type = hop.type,
			title = title,
			isConfirmableStart = hop.isConfirmableStart(),
			isConfirmableEnd = hop.isConfirmableEnd(),
			liveVehiclesLicensePlates = if (hop.type == ApiOfferedSolution.Hop.Type.DRT) {
				// Only DRT hops list live vehicles, taken from the arrival station's virtual
				// station ids; a missing station, missing ids or a failed conversion all give an
				// empty list.
				hop.arrivalPlatform.station?.virtualStationsIds?.toIntArrayOrNull()?.toList().orEmpty()
			} else {
				emptyList()
			}
		)
	}.toOptional()
}

/**
 * Narrows each context to the loaded state before calling mapState, so mapState never sees a
 * loading state.
 */
private fun distinctMappedStates(
	statesStream: Observable<RideStatusContext<RideState>>,
	mapState: (RideStatusContext<RideState.LoadedState>) -> Optional<List<HopItem>>
) =
	statesStream
		.map { status ->
			when (val newState = status.value) {
				is RideState.LoadingState ->
					Optional.empty<List<HopItem>>()
				is RideState.LoadedState ->
					mapState.invoke(status.withState(newState))
			}
		}
		.distinctUntilChanged()

/**
 * Unwraps the Optional with the imported component1 destructuring and falls back to an empty list
 * when that yields null.
 */
private fun orEmptyList(optional: Optional<List<HopItem>>): List<HopItem> {
	val (solutions) = optional
	return solutions ?: emptyList()
}

/**
 * Builds a context with the same formatters, resources and now, changing only the carried state
 * and its type parameter.
 */
private fun <T> RideStatusContext<*>.withState(state: T): RideStatusContext<T> =
	RideStatusContext(
		state,
		now,
		resources,
		timeFormatter,
		timeRangeFormatter,
		addressFormatter,
		formatMoneyAction,
		formatPaymentMethodAction
	)

private fun RideStatusContext<*>.locationLabel(location: ApiLocation): CharSequence =
	addressFormatter.format(location)

/**
 * Exact labels are formatted as a time of day and ranges by the range formatter, both relative to
 * the ride's now; a None label gives an empty string.
 */
private fun RideStatusContext<RideState.LoadedState>.timeLabel(
	timeLabel: TimeLabel
): CharSequence = when (timeLabel) {
	is TimeLabel.Exact ->
		timeFormatter.format(
			timeLabel.instant,
			value.ride.now,
			DateFormatter.Style.TIME
		)
	is TimeLabel.Range ->
		timeRangeFormatter.format(
			timeLabel.timeRangeLabel,
			value.ride.now
		)
	else -> ""
}

/**
 * Minutes from departure to arrival, with both instants truncated to whole minutes first, so a hop
 * from 10:00:50 to 10:05:10 counts as 5 minutes rather than 4.
 */
private fun ApiOfferedSolution.Hop.minutesOffset(): Int {
	val fromTime = when (val timeLabel = departurePlatform.toTimeLabel()) {
		// Without a departure time, the offset comes from durationOffset in seconds, and integer
		// division drops the remainder: 150 seconds gives 2.
		TimeLabel.None -> return durationOffset / 60
		is TimeLabel.Range -> timeLabel.instant
		is TimeLabel.Exact -> timeLabel.instant
	}.truncatedTo(ChronoUnit.MINUTES)
	// Without an arrival time, the arrival is the truncated departure plus durationOffset,
	// truncated again: 10:00 plus 90 seconds gives 10:01.
	val toTime = when (val timeLabel = arrivalPlatform.toTimeLabel()) {
		TimeLabel.None -> fromTime.plusSeconds(durationOffset.toLong())
		is TimeLabel.Range -> timeLabel.instant
		is TimeLabel.Exact -> timeLabel.instant
	}.truncatedTo(ChronoUnit.MINUTES)
	return Duration.between(fromTime, toTime).toMinutes().toInt()
}
