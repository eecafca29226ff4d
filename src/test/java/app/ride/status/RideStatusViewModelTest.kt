/*
 * Builds RideStatusViewModel through its factory, inside one ViewModelStore, for a seeded ride. It
 * reads the view model's Rx streams with a bounded wait. The tests follow the itinerary,
 * follow-me, voucher errors, a cancellation, the map position and whether the ride is live. A ride
 * is seeded before each test, and the store is cleared after it so the view models are released.
 */
package app.ride.status

import android.Manifest
import android.location.Location
import android.location.LocationManager
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.test.core.app.ApplicationProvider
import com.dormeria.lib.api.v1.models.ApiTicketingVoucherResponse
import com.google.android.gms.maps.model.LatLng
import io.reactivex.rxjava3.core.Observable
import message.ErrorMessage
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import screen.BackendTest
import screen.seedRide
import java.util.Optional
import java.util.concurrent.TimeUnit

/** The ride-status view model as its factory builds it, following a ride that the backend stand-in serves. */
@RunWith(RobolectricTestRunner::class)
class RideStatusViewModelTest : BackendTest() {
    private val context = ApplicationProvider.getApplicationContext<android.app.Application>()
    private val store = ViewModelStore()

    /**
     * ViewModelProvider hands back the instance already held in the store for this class, so a
     * second call within a test reuses the first view model unless the store was cleared.
     */
    private fun viewModel(historical: Boolean = false) =
        ViewModelProvider(store, RideStatusViewModelFactory("ride-1", historical))[RideStatusViewModel::class.java]

    /**
     * Waits up to 10 seconds for the first value that passes the filter and fails on timeout. With
     * no filter, it takes the first value.
     */
    private fun <T : Any> Observable<T>.await(until: (T) -> Boolean = { true }): T =
        filter(until).timeout(10, TimeUnit.SECONDS).blockingFirst()

    private fun ErrorMessage.text() = resolve(context)

    @Before
    fun seed() = seedRide(backend)

    @After
    fun clear() = store.clear()

    @Test
    fun itineraryListsTheHopsOfTheOfferedSolution() {
        // The timeline may be empty until the ride loads, so the wait skips empty lists; the
        // seeded ride has exactly one hop.
        val hop = viewModel().timeline.await { it.isNotEmpty() }.single()
        assertEquals(listOf("Alexanderplatz", "Main Station", "p-1", "p-2"), listOf(hop.from, hop.to, hop.fromPlatformId, hop.toPlatformId))
        assertEquals("Board VW ID.Buzz blue, B-AB 123", hop.title.text())
        assertEquals(15, hop.minutesOffset)
        assertEquals(listOf(7), hop.liveVehiclesLicensePlates)
    }

    @Test
    fun followMeSwitchesFollowingOnAndOff() {
        val vm = viewModel()
        // The first value, before any command, is not following.
        assertEquals(false, vm.isFollowingMe.await())
        vm.followMe()
        vm.isFollowingMe.await { it }
        vm.unfollowMe()
        vm.isFollowingMe.await { !it }
    }

    @Test
    fun selectedVoucherReportsItsStatus() {
        backend.vouchers["v-1"] = ApiTicketingVoucherResponse("v-1", ApiTicketingVoucherResponse.Status.CANCELLED)
        val vm = viewModel()
        // Waits for a first following value before subscribing to errors and sending the command,
        // so the view model is running before it is asked anything.
        vm.isFollowingMe.await()
        val errors = vm.errors.test()
        vm.selectVoucher("v-1")
        // A cancelled voucher turns into one error with the cancelled-ticket text, and the voucher
        // is fetched by its id.
        assertEquals("Your ticket has been cancelled", errors.awaitCount(1).values().single().text())
        assert("GET ticketing_vouchers/v-1" in backend.requests)
    }

    @Test
    fun aConfirmedCancellationCancelsTheRideOnTheBackend() {
        val vm = viewModel()
        vm.isFollowingMe.await()
        val results = vm.cancellationResults.test()
        vm.confirmCancellation()
        assertEquals(true, results.awaitCount(1).values().single().cancelled)
        assertEquals("CANCELLED", backend.rides.getValue("ride-1").state.name)
    }

    @Test
    fun mapFollowsTheUsersPosition() {
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val location = Location(LocationManager.PASSIVE_PROVIDER).apply { latitude = 52.5; longitude = 13.4 }
        shadowOf(context.getSystemService(LocationManager::class.java)).setLastKnownLocation(LocationManager.PASSIVE_PROVIDER, location)
        // The planted last known location comes out as the first map location, wrapped in an
        // Optional.
        assertEquals(Optional.of(LatLng(52.5, 13.4)), viewModel().mapLocations.await())
    }

    @Test
    fun onlyALoadedRideThatIsNotFromHistoryIsLive() {
        // A historical view model is never live. Clearing the store lets the next call build a
        // fresh, non-historical view model rather than reuse this one.
        assertEquals(false, viewModel(historical = true).also { it.isFollowingMe.await() }.isLive().await())
        store.clear()
        assertEquals(true, viewModel().isLive().await { it })
    }
}
