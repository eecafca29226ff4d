/*
 * Checks three derived streams of the ride status: the status text, the itinerary timeline and
 * whether the ride may be followed. Each case wraps a state in a RideStatusContext, built with
 * formatters from Time and RideStatusPayments and the fixed now t. That context is passed through
 * Observable.just to the stream under test, and only the first emission is compared. The helpers
 * build stops, hops and loaded states with defaults, so each case names only what it varies.
 */
package app.ride.state

import androidx.test.core.app.ApplicationProvider
import app.address.LocationAddressFormatter
import app.payment.RideStatusPayments
import app.ride.model.RideData
import app.ride.model.RideMode
import app.ride.status.RideStatusContext
import app.time.DateFormatter
import app.time.Time
import com.dormeria.lib.api.v1.models.ApiLocation
import com.dormeria.lib.api.v1.models.ApiOfferedSolution
import com.dormeria.lib.api.v1.models.ApiOfferedSolution.Hop
import com.dormeria.lib.api.v1.models.ApiRideResponse
import com.dormeria.lib.api.v1.models.ApiRideResponse.State
import com.dormeria.lib.api.v1.models.ApiStation
import com.dormeria.lib.api.v1.models.ApiVehicle
import com.google.android.gms.maps.model.LatLng
import io.reactivex.rxjava3.core.Observable
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ridemodel.MapData
import ridemodel.RideState
import ridemodel.RideStatus
import java.time.Instant

/** The rules that turn a ride into the status text, the itinerary and the right to follow it. */
@RunWith(RobolectricTestRunner::class)
class RideStreamsTest {
    private val app = ApplicationProvider.getApplicationContext<android.app.Application>()
    private val time = Time.create()
    private val payments = RideStatusPayments.create()
    private val t = Instant.parse("2024-05-06T10:00:00Z")

    /**
     * Gives the instant a whole number of minutes after t; min(4) is t plus 240 seconds.
     */
    private fun min(minutes: Long) = t.plusSeconds(minutes * 60)

    /**
     * A stop's times are the varargs given, in order, so stop("b") has none at all. Every stop
     * shares the same coordinates and a station whose list holds "7".
     */
    private fun stop(id: String, vararg times: Instant) = ApiLocation(
        id, 52.52, 13.41, "Stop $id", null, null, null, null, null, null, times.toList(), "st-$id", ApiStation("st-$id", 52.52, 13.41, listOf("7")),
    )

    private fun hop(from: ApiLocation, to: ApiLocation, offset: Int = 900, type: Hop.Type = Hop.Type.DRT, vehicle: ApiVehicle? = null, details: Hop.Details? = null) =
        Hop(type, vehicle, details, from, to, offset)

    /**
     * Defaults to a riding ride with live updates, no hops, no origin or destination and no known
     * user position.
     */
    private fun loaded(vararg hops: Hop, state: State = State.RIDING, origin: ApiLocation? = null, destination: ApiLocation? = null,
                       status: RideStatus = RideStatus.Updates.ReceivingUpdates(true), position: LatLng? = null) =
        RideState.LoadedState(RideData(ApiRideResponse("r", "p", ApiOfferedSolution(hops.toList()), state, origin, destination), t), status,
            RideMode.Active, MapData(position))

    /**
     * Now is pinned to t, so every minute count in the expected texts is measured from t.
     */
    private fun context(state: RideState): RideStatusContext<RideState> = RideStatusContext(state, t, app.resources, time.dateFormatter(),
        time.timeRangeFormatter(), LocationAddressFormatter(), payments.formatMoneyAction(), payments.paymentMethodFormatter())

    @Test
    fun statusTextFollowsTheFirstMatchingRule() {
        val offered = hop(stop("a", t), stop("b"))
        val approaching = RideStatus.Upcoming.Approaching
        // The cases run from the most specific rule to a plain loaded ride. An approaching ride
        // whose origin time is four minutes later than the hop's offered departure reads as
        // delayed. With the same time, it yields an empty text.
        val cases = listOf(
            loaded(offered, origin = stop("a", min(4)), status = approaching) to "Your vehicle is approaching with a delay",
            loaded(offered, origin = stop("a", t), status = approaching) to "",
            loaded(offered, origin = stop("a", min(4)), status = RideStatus.Upcoming.Boarding) to "Boarding is delayed",
            loaded(status = RideStatus.Ongoing.SlideToUnlock) to "Slide to unlock",
            loaded(origin = stop("a", min(5)), status = RideStatus.Ongoing.Autonomous.UnlockQueued) to "Unlocking in 5 minutes",
            loaded(status = RideStatus.Ongoing.Autonomous.UnlockInProgress) to "The door is being unlocked",
            loaded(destination = stop("b", min(3), min(7)), status = RideStatus.Ongoing.Autonomous.Unlocked) to
                "Unlocked: arrival in 3–7 minutes at Stop b",
            loaded(status = RideStatus.Ongoing.Autonomous.NotArrived) to "The vehicle has not arrived",
            loaded(status = RideStatus.Ongoing.Waiting.Flagged(true)) to "The vehicle is waiting for you",
            loaded(status = RideStatus.Ongoing.Waiting.Flagged(false)) to "Waiting for the vehicle",
            loaded() to "",
            RideState.LoadingState(RideMode.Active) to "",
        )
        // Each expected text sits beside its state, so a failing case shows up as a mismatch at
        // the same position in the two lists.
        assertEquals(cases.map { it.second }, cases.map { Observable.just(context(it.first)).statusText().blockingFirst().resolve(app) })
    }

    /** Offsets count whole minutes between the shown times; titles name the vehicles; only DRT hops carry plates. */
    @Test
    fun itineraryItemsFollowTheHops() {
        // The offsets work out as follows. The first hop, from t+50s to t+130s, shows 10:00 and
        // 10:02, so its offset is 2 rather than the 1 of its 80 seconds. The second has only an
        // arrival, at min(10), and gives 10. The third has only a departure and gives its
        // 1500-second offset as 25. The walking hop is measured from its first departure time t to
        // min(20).
        val items = Observable.just(context(loaded(
            hop(stop("a", t.plusSeconds(50)), stop("b", t.plusSeconds(130)), vehicle = ApiVehicle("B-AB 123", "VW", null, "blue")),
            hop(stop("a"), stop("b", min(10)), offset = 600, details = Hop.Details("B-X 1", "B-Y 2")),
            hop(stop("a", t), stop("b"), offset = 1500, details = Hop.Details(null, "B-Y 2")),
            hop(stop("a", t, min(5)), stop("b", min(20)), type = Hop.Type.WALK),
        ))).timeline().blockingFirst()
        assertEquals(listOf(2, 10, 25, 20), items.map { it.minutesOffset })
        // With no arrival time on the stop, the arrival shown is computed as t plus the 25-minute
        // offset and formatted as a time.
        assertEquals(time.dateFormatter().format(min(25), t, DateFormatter.Style.TIME), items[2].arrivalTime)
        // The titles follow from what each hop carries. A vehicle gives its make, colour and
        // plate. Details with both plates give the take-over and drop-off plates. Details with
        // only a drop-off plate give that plate alone. The walk has no title.
        assertEquals(listOf("Board VW blue, B-AB 123", "Take over B-X 1, drop off B-Y 2", "B-Y 2", ""), items.map { it.title.resolve(app) })
        assertEquals(listOf(listOf(7), listOf(7), listOf(7), emptyList()), items.map { it.liveVehiclesLicensePlates })
        assertEquals(emptyList<Any>(), Observable.just(context(RideState.LoadingState(RideMode.Active))).timeline().blockingFirst())
    }

    @Test
    fun onlyAnActiveTripWithAKnownPositionCanBeFollowed() {
        val here = LatLng(52.5, 13.4)
        // Following needs both a vehicle that is approaching or arriving and a known user
        // position. Riding without a position, planned with a position and a ride still loading
        // are all refused.
        val cases = listOf(
            loaded(state = State.APPROACHING, position = here) to true,
            loaded(state = State.ARRIVING, position = here) to true,
            loaded(state = State.RIDING) to false,
            loaded(state = State.PLANNED, position = here) to false,
            RideState.LoadingState(RideMode.Active) to false,
        )
        assertEquals(cases.map { it.second }, cases.map { Observable.just(context(it.first)).eligibleChanges().blockingFirst() })
    }
}
