/*
 * Builds the ride-status knot from a chosen start state with seven features attached, and feeds
 * changes into it. Each test reads the resulting state or the RideSignal values that reach the
 * relay. A location is planted before every test, so the user position feature has a known place
 * to report. The tests cover a loading ride, which takes only the position, and a loaded one,
 * which also reacts to follow, station and voucher changes.
 */
package app.ride.state

import android.Manifest
import android.app.Application
import android.location.Location
import android.location.LocationManager
import androidx.test.core.app.ApplicationProvider
import app.ride.model.RideData
import app.ride.model.RideMode
import com.dormeria.lib.api.v1.models.ApiLocation
import com.dormeria.lib.api.v1.models.ApiOfferedSolution
import com.dormeria.lib.api.v1.models.ApiOfferedSolution.Hop
import com.dormeria.lib.api.v1.models.ApiRideResponse
import com.dormeria.lib.api.v1.models.ApiStation
import com.google.android.gms.maps.model.LatLng
import com.jakewharton.rxrelay3.PublishRelay
import de.halfbit.knot3.CompositeKnot
import de.halfbit.knot3.compositeKnot
import domain.Geolocation
import location.UserLocationProvider
import message.ErrorMessage
import network.NetworkComponentHolder
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import resources.MessageIds
import ride.ErrorState
import ridemodel.MapAction
import ridemodel.MapData
import ridemodel.RideSignal
import ridemodel.RideState
import ridemodel.RideStatus
import ticketing.TicketingObserver
import java.time.Instant

/** The features of the ride-status knot, each reducing its change on a loading and on a loaded ride. */
@RunWith(RobolectricTestRunner::class)
class RideStateFeaturesTest {
    private val context = ApplicationProvider.getApplicationContext<Application>()
    private val here = LatLng(52.5, 13.4)
    private val time = Instant.parse("2024-05-06T10:00:00Z")
    private val from = stop("a", time)
    private val ride = ApiRideResponse("r", "product-1", ApiOfferedSolution(listOf(Hop(Hop.Type.DRT, null, null, from, stop("b", time), 900))),
        ApiRideResponse.State.BOARDING, from)
    /**
     * The relay is handed to RideSignalFeature and is what the features publish screen signals
     * into.
     */
    private val signals = PublishRelay.create<RideSignal>()
    /**
     * Subscribed when the class is built, before any knot exists, so every signal published during
     * a test is recorded.
     */
    private val shown = signals.test()

    private fun stop(id: String, time: Instant) =
        ApiLocation(id, 52.52, 13.41, id, null, null, null, null, null, null, listOf(time), "st-$id", ApiStation("st-$id", 52.52, 13.41, null))

    /**
     * Every feature is attached before compose(), since the knot is assembled once compose runs.
     */
    private fun knot(start: RideState): CompositeKnot<RideState> = compositeKnot<RideState> { state { initial = start } }.also { knot ->
        listOf(FollowMeFeature(), PrimeChangesFeature(), StationSelectionFeature(), ShuttleFeature(), UserPositionFeature(UserLocationProvider(context)),
            VoucherStatusFeature(TicketingObserver(NetworkComponentHolder.get().apiService())), RideSignalFeature(signals),
        ).forEach { it.attach(knot) }
        knot.compose()
    }

    /**
     * The loaded ride is boarding, and its only hop runs from stop a, at station st-a, to stop b,
     * at station st-b.
     */
    private fun loaded() = knot(RideState.LoadedState(RideData(ride, time), RideStatus.Upcoming.Boarding, RideMode.Active))

    /**
     * Each change is accepted in the order given, and the first value that state then yields is
     * returned.
     */
    private fun CompositeKnot<RideState>.send(vararg changes: Any): RideState {
        changes.forEach(change::accept)
        return state.blockingFirst()
    }

    /** The user's position reaches the state at the start, loaded or not. */
    @Before
    fun placeTheUser() {
        // The permission must be granted and the last known location set before a knot is built,
        // or UserPositionFeature would have no position to read.
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val location = Location(LocationManager.PASSIVE_PROVIDER).apply { latitude = here.latitude; longitude = here.longitude }
        shadowOf(context.getSystemService(LocationManager::class.java)).setLastKnownLocation(LocationManager.PASSIVE_PROVIDER, location)
    }

    @Test
    fun aRideThatIsStillLoadingTakesOnlyThePosition() {
        // Every change except the position is sent to a ride that is still loading; none of them
        // alters the state or publishes a signal.
        val state = knot(RideState.LoadingState(RideMode.Historical)).send(FollowMeFeature.FollowMeAction.FollowMe, ShowStationRequested,
            StationSelectionFeature.StationAction.StationClicked("st-b"), ShuttleFeature.ShuttleEvent.ShuttleClicked, VoucherDismissed,
            VoucherSelected("v-1"), VoucherIssued)
        assertEquals(RideState.LoadingState(RideMode.Historical, MapData(here)), state)
        shown.assertEmpty()
    }

    /** A repeated command keeps the state, which is then not published again. */
    @Test
    fun followMeSwitchesFollowingOnceEachWay() {
        val knot = loaded()
        // Subscribed before sending, so the initial state counts as the first value: false, then
        // true after FollowMe, then false after UnfollowMe. The second FollowMe adds no value.
        val states = knot.state.test()
        knot.send(FollowMeFeature.FollowMeAction.FollowMe, FollowMeFeature.FollowMeAction.FollowMe, FollowMeFeature.FollowMeAction.UnfollowMe)
        assertEquals(listOf(here, here, here), states.values().map { it.mapData.userPosition })
        assertEquals(listOf(false, true, false), states.values().map { (it as RideState.LoadedState).isFollowing })
    }

    @Test
    fun stationRequestsShowTheRidesStationAndSkipAnUnknownOne() {
        // Only ShowStationRequested leads to a signal, at the coordinates and first time of the
        // ride's start stop. No stop of the ride sits at st-unknown, so the click is dropped.
        loaded().send(ShowStationRequested, StationSelectionFeature.StationAction.StationClicked("st-unknown"))
        shown.assertValues(MapAction.ShowGeolocation(Geolocation(52.52, 13.41, time)))
    }

    @Test
    fun voucherChangesReachTheRideAndTheScreen() {
        // VoucherIssued publishes one ErrorState carrying the VOUCHER_ISSUED message, and
        // VoucherDismissed sets dismissed on the loaded state.
        val state = loaded().send(VoucherIssued, VoucherDismissed)
        assertEquals(true, (state as RideState.LoadedState).dismissed)
        shown.assertValues(ErrorState(ErrorMessage.fromCode(MessageIds.VOUCHER_ISSUED)))
    }
}
