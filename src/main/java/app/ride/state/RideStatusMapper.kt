/*
 * Turns each ride status context into the status text shown to the user. Only loaded states
 * produce text, and every other state maps to ErrorMessage.None. The ride's status, the current
 * time, its estimates, its location and the formatting helpers are packed into a RideDisplayInput.
 * pickMessage then tries the status predicates in a fixed order and uses the first that matches,
 * returning either a fixed string resource or text built from a plural resource.
 */
package app.ride.state

import io.reactivex.rxjava3.core.Observable
import domain.TimeEstimate
import domain.toInstant
import message.ErrorMessage
import ridemodel.RideDelay
import ridemodel.RideState
import ridemodel.RideStatus
import ridestatus.R
import app.ride.status.RideStatusContext

private fun mapState(it: RideStatusContext<*>): ErrorMessage {
    val rideState = it.value as? RideState.LoadedState ?: return ErrorMessage.None
    val rideState2 = rideState.ride

    val input = RideDisplayInput(
        rideState.status,
        it.now,
        rideState2.pickupEstimate,
        rideState2.departure.toInstant(),
        rideState2.dropoffEstimate,
        rideState2.dropoffEstimate.toInstant(),
        rideState2.location,
        it.addressFormatter,
        it.resources,
    )

    return pickMessage(input)
}

internal fun Observable<out RideStatusContext<*>>.mapStates(): Observable<ErrorMessage> =
    map { mapState(it) }

/**
 * Order matters: the first true branch wins. A status that satisfies more than one predicate, such
 * as a flagged waiting status that is also a Waiting, gets the earlier branch's text.
 */
private fun pickMessage(e: RideDisplayInput): ErrorMessage = when {
    e.isApproaching() -> ErrorMessage.fromRes(R.string.ride_status_approaching_delayed)
    e.isBoardingSoon() -> ErrorMessage.fromRes(R.string.ride_status_boarding_delayed)

    e.isSlideToUnlockState() -> ErrorMessage.fromRes(R.string.ride_status_slide_to_unlock)

    // Both queued and pending unlocks show the pickup countdown built by formatDuration.
    e.isUnlockPending() -> ErrorMessage.fromText(e.formatDuration())
    e.isUnlockInProgressState() -> ErrorMessage.fromRes(R.string.ride_status_unlock_in_progress)
    // Requires a non-null location, because the address is formatted into the text.
    e.isUnlockedState() -> ErrorMessage.fromText(e.formatStopDistance())
    e.isNotArrivedState() -> ErrorMessage.fromRes(R.string.ride_status_not_arrived)
    e.isWaitingWithFlag() -> ErrorMessage.fromRes(R.string.ride_status_waiting_flagged)
    // Catches any Waiting status that the flagged branch above did not take.
    e.isPlainState() -> ErrorMessage.fromRes(R.string.ride_status_waiting)
    else -> ErrorMessage.None
}

/**
 * True only for Boarding with a Delayed meta whose minutes are positive. A null or zero minute
 * count, or any other meta, gives false.
 */
private fun RideDisplayInput.isBoardingSoon(): Boolean {
    return rideStatus == RideStatus.Upcoming.Boarding &&
        (rideMeta as? RideDelay.Delayed)?.minutes?.let { it > 0 } ?: false
}

private fun RideDisplayInput.isApproaching(): Boolean {
    return rideStatus == RideStatus.Upcoming.Approaching &&
        (rideMeta as? RideDelay.Delayed)?.minutes?.let { it > 0 } ?: false
}

private fun RideDisplayInput.isSlideToUnlockState(): Boolean = rideStatus == RideStatus.Ongoing.SlideToUnlock

private fun RideDisplayInput.isUnlockPending(): Boolean =
    rideStatus == RideStatus.Ongoing.Autonomous.UnlockPending ||
        rideStatus == RideStatus.Ongoing.Autonomous.UnlockQueued

private fun RideDisplayInput.isUnlockedState(): Boolean = rideStatus == RideStatus.Ongoing.Autonomous.Unlocked

private fun RideDisplayInput.isNotArrivedState(): Boolean = rideStatus == RideStatus.Ongoing.Autonomous.NotArrived

/**
 * A Flagged status whose flag is false does not match here. It can still reach isPlainState.
 */
private fun RideDisplayInput.isWaitingWithFlag(): Boolean {
    val waiting = rideStatus as? RideStatus.Ongoing.Waiting.Flagged ?: return false
    return waiting.flag
}

private fun RideDisplayInput.isPlainState(): Boolean {
    return rideStatus is RideStatus.Ongoing.Waiting
}

private fun RideDisplayInput.isUnlockInProgressState(): Boolean =
    rideStatus == RideStatus.Ongoing.Autonomous.UnlockInProgress

private fun RideDisplayInput.formatStopDistance(): String {
    // Yields the plural quantity and the display text. An exact time uses one minute count for
    // both. For a window from 5 to 12 minutes away, the quantity is 12 and the text is
    // formatRange(5, 12). Immediate measures from now to now.
    val (insertValue, displayValue) = when (val pickup = dropoffTimes) {
        is TimeEstimate.Exact -> RideTimeLabels.minutesUntil(pickup.time, now, timezone).let { it to it.toString() }
        is TimeEstimate.Window -> {
            val minimum = RideTimeLabels.minutesUntil(pickup.earliest, now, timezone)
            val maximum = RideTimeLabels.minutesUntil(pickup.latest, now, timezone)

            maximum to RideTimeLabels.formatRange(minimum = minimum, maximum = maximum)
        }

        TimeEstimate.Immediate -> RideTimeLabels.minutesUntil(now, now, timezone).let { it to it.toString() }
    }

    // The quantity selects the plural form. The duration text and the formatted dropoff address
    // fill the placeholders.
    return resources.getQuantityString(
        /* id = */ R.plurals.ride_status_unlocked_arrival,
        /* quantity = */ insertValue,
        /* ...formatArgs = */
        displayValue,
        addressFormatter.format(location!!),
    )
}

private fun RideDisplayInput.formatDuration(): String {
    // Follows the same rules as formatStopDistance but uses the pickup estimate and has no address
    // argument.
    val (insertValue, displayValue) = when (val pickup = pickupTimes) {
        is TimeEstimate.Exact -> RideTimeLabels.minutesUntil(pickup.time, now, timezone).let { it to it.toString() }
        is TimeEstimate.Window -> {
            val minimum = RideTimeLabels.minutesUntil(pickup.earliest, now, timezone)
            val maximum = RideTimeLabels.minutesUntil(pickup.latest, now, timezone)

            maximum to RideTimeLabels.formatRange(minimum = minimum, maximum = maximum)
        }

        TimeEstimate.Immediate -> RideTimeLabels.minutesUntil(now, now, timezone).let { it to it.toString() }
    }

    return resources.getQuantityString(
        /* id = */ R.plurals.ride_status_unlock_pending,
        /* quantity = */ insertValue,
        /* ...formatArgs = */ displayValue,
    )
}
