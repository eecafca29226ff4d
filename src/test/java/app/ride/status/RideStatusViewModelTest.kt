package app.ride.status

import android.Manifest
import android.location.Location
import android.location.LocationManager
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.test.core.app.ApplicationProvider
import app.ride.state.ShuttleFeature.ShuttleEvent.ShuttleClicked
import app.ride.state.UserHasLogPayAccountAction
import app.ride.state.VoucherSelected
import com.dormeria.lib.api.v1.models.ApiLocation
import com.dormeria.lib.api.v1.models.ApiOfferedSolution
import com.dormeria.lib.api.v1.models.ApiOfferedSolution.Hop
import com.dormeria.lib.api.v1.models.ApiRideResponse
import com.dormeria.lib.api.v1.models.ApiStation
import com.dormeria.lib.api.v1.models.ApiTicketingVoucherResponse
import com.dormeria.lib.api.v1.models.ApiVehicle
import com.google.android.gms.maps.model.LatLng
import com.jakewharton.rxrelay3.PublishRelay
import de.halfbit.knot3.CompositeKnot
import domain.Geolocation
import io.reactivex.rxjava3.core.Observable
import message.ErrorMessage
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ridemodel.RideSignal
import ridemodel.RideState
import standin.BackendStandIn
import java.time.Instant
import java.util.Optional
import java.util.concurrent.TimeUnit

/** The ride-status view model as its factory builds it, following a ride that the backend stand-in serves. */
@RunWith(RobolectricTestRunner::class)
class RideStatusViewModelTest {
    private val context = ApplicationProvider.getApplicationContext<android.app.Application>()
    private val store = ViewModelStore()

    private fun viewModel(historical: Boolean = false) =
        ViewModelProvider(store, RideStatusViewModelFactory("ride-1", historical))[RideStatusViewModel::class.java]

    private fun <T : Any> Observable<T>.await(until: (T) -> Boolean = { true }): T =
        filter(until).timeout(10, TimeUnit.SECONDS).blockingFirst()

    private fun ErrorMessage.text() = resolve(context)

    @Suppress("UNCHECKED_CAST")
    private fun <T> RideStatusViewModel.field(name: String) =
        javaClass.getDeclaredField(name).apply { isAccessible = true }.get(this) as T

    @After
    fun clear() = store.clear()

    @Test
    fun statusTextTellsTheWaitingVehicle() =
        assertEquals("The vehicle is waiting for you", viewModel().statusText.await { it != ErrorMessage.None }.text())

    @Test
    fun itineraryListsTheHopsOfTheOfferedSolution() {
        val hop = viewModel().timeline.await { it.isNotEmpty() }.single()
        assertEquals(listOf("Alexanderplatz", "Main Station", "p-1", "p-2"), listOf(hop.from, hop.to, hop.fromPlatformId, hop.toPlatformId))
        assertEquals("Board VW ID.Buzz blue, B-AB 123", hop.title.text())
        assertEquals(15, hop.minutesOffset)
        assertEquals(listOf(7), hop.liveVehiclesLicensePlates)
    }

    @Test
    fun followMeSwitchesFollowingOnAndOff() {
        val vm = viewModel()
        assertEquals(false, vm.isFollowingMe.await())
        vm.followMe()
        vm.isFollowingMe.await { it }
        vm.unfollowMe()
        vm.isFollowingMe.await { !it }
    }

    @Test
    fun visitingAStationFocusesTheMapOnIt() {
        val vm = viewModel()
        vm.isFollowingMe.await()
        val info = vm.stationInfo.test()
        vm.visitStation("st-2")
        val (target, label, zoom) = info.awaitCount(1).values().single()
        assertEquals(Triple(Geolocation(52.52, 13.41), "Station", true), Triple(target, label.text(), zoom))
    }

    @Test
    fun selectedVoucherReportsItsStatus() {
        backend.vouchers["v-1"] = ApiTicketingVoucherResponse("v-1", ApiTicketingVoucherResponse.Status.CANCELLED)
        val vm = viewModel()
        vm.isFollowingMe.await()
        val errors = vm.errors.test()
        vm.field<CompositeKnot<RideState>>("knot").change.accept(VoucherSelected("v-1"))
        assertEquals("Your ticket has been cancelled", errors.awaitCount(1).values().single().text())
        assert("GET ticketing_vouchers/v-1" in backend.requests)
    }

    @Test
    fun shuttleClickTellsWhetherTheUserHasALogPayAccount() {
        val vm = viewModel()
        vm.isFollowingMe.await()
        val signals = vm.field<PublishRelay<RideSignal>>("signaler").test()
        vm.field<CompositeKnot<RideState>>("knot").change.accept(ShuttleClicked)
        assertEquals(UserHasLogPayAccountAction(true), signals.awaitCount(1).values().single())
    }

    @Test
    fun mapFollowsTheUsersPosition() {
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val location = Location(LocationManager.PASSIVE_PROVIDER).apply { latitude = 52.5; longitude = 13.4 }
        shadowOf(context.getSystemService(LocationManager::class.java)).setLastKnownLocation(LocationManager.PASSIVE_PROVIDER, location)
        assertEquals(Optional.of(LatLng(52.5, 13.4)), viewModel().mapLocations.await())
    }

    @Test
    fun onlyALoadedRideThatIsNotFromHistoryIsLive() {
        assertEquals(false, viewModel(historical = true).also { it.isFollowingMe.await() }.isLive().await())
        store.clear()
        assertEquals(true, viewModel().isLive().await { it })
    }

    companion object {
        private lateinit var backend: BackendStandIn
        private val time = Instant.parse("2024-05-06T10:00:00Z")

        private fun platform(id: String, name: String, time: Instant) = ApiLocation(
            id, 52.52, 13.41, name, null, null, null, null, null, null, listOf(time), "st-${id.last()}",
            ApiStation("st-${id.last()}", 52.52, 13.41, listOf("7")),
        )

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            backend = BackendStandIn()
            System.setProperty("api.baseUrl", backend.baseUrl)
            val from = platform("p-1", "Alexanderplatz", time)
            val to = platform("p-2", "Main Station", time.plusSeconds(900))
            val hop = Hop(Hop.Type.DRT, ApiVehicle("B-AB 123", "VW", "ID.Buzz", "blue"), null, from, to, 900)
            backend.rides["ride-1"] = ApiRideResponse(
                "ride-1", "product-1", ApiOfferedSolution(listOf(hop)), ApiRideResponse.State.WAITING, from, to,
                waitingFlagged = true, userHasLogpayAccount = true,
            )
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() = backend.close()
    }
}
