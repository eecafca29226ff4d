/*
 * Hosts one ride's status screen in Compose. It builds a view model for the ride id held in its
 * arguments, turns the view model's Rx streams into flows collected as Compose state, and feeds
 * them to RideStatusContent under a row with tip and menu buttons. User input comes back as
 * RideStatusAction values through onAction, which forwards each one to the view model or opens a
 * dialog or the dialer. One-off streams (cancellation requests and results, close requests,
 * autonomous onboarding) are observed from onViewCreated and answered with dialogs, a message or
 * navigation back.
 */
package app.ride.status

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import app.autonomous.AutonomousRides
import app.ride.model.RideMode
import app.ride.state.CancellationResult
import app.ride.state.UnlockState
import app.ride.status2.RideStatusContent
import com.dormeria.lib.api.v1.models.ApiRideResponse
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import extensions.observe
import highlight.HighlightContent
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.rx3.asFlow
import kotlinx.coroutines.rx3.await
import message.ErrorMessage
import message.stringOf
import navigation.navigator
import ridemodel.RideState
import ridemodel.RideStatus
import ui.theme.AppTheme
import java.util.Optional

/**
 * The status of one ride: its state, itinerary and map, the actions on it, its tipping, and the
 * menu, which is the app's home.
 */
class RideStatusFragment : Fragment() {

    /**
     * Read on every access. requireArguments throws when there are no arguments, and !! throws
     * when the id is absent, so the fragment must be made through create.
     */
    private val rideId get() = requireArguments().getString(RIDE_ID)!!

    /**
     * Created lazily on first access, with the ride id and historical = false, and kept by the
     * fragment's ViewModelStore across configuration changes.
     */
    private val viewModel: RideStatusViewModel by viewModels { RideStatusViewModelFactory(rideId, historical = false) }

    /** What the screen tells besides the ride's errors: how a cancellation ended. */
    private val messages = MutableSharedFlow<ErrorMessage>(extraBufferCapacity = 1)

    /**
     * Registered in a property initializer so it exists before the fragment is created, as the
     * Activity Result API requires; the grant result is ignored here.
     */
    private val locationPermission = registerForActivityResult(ActivityResultContracts.RequestPermission()) {}

    /**
     * savedInstanceState is null only on first creation, so a rotation or restore does not ask for
     * the permission again.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The map follows the user's position, which needs the location permission.
        if (savedInstanceState == null) locationPermission.launch(Manifest.permission.ACCESS_FINE_LOCATION)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ComposeView(requireContext()).apply { setContent { AppTheme { RideStatusScreen() } } }

    @Composable
    private fun RideStatusScreen() {
        // Each stream is wrapped in remember so recomposition keeps collecting the same flow
        // instead of subscribing anew. The initial values (loading in active mode, no texts, empty
        // lists) show until the first emission.
        val state by remember { viewModel.rideState.asFlow() }.collectAsState(RideState.LoadingState(RideMode.Active))
        val header by remember { viewModel.statusText.asFlow() }.collectAsState(ErrorMessage.None)
        val description by remember { viewModel.statusDescription.asFlow() }.collectAsState(ErrorMessage.None)
        val hops by remember { viewModel.timeline.asFlow() }.collectAsState(emptyList())
        val payment by remember { viewModel.paymentInfo.asFlow() }.collectAsState(emptyList())
        // Kept as a flow, not state, because it feeds both the camera target and the map's
        // messages below.
        val stations = remember { viewModel.stationInfo.asFlow() }
        // The camera follows whichever source emitted last: a station to focus or, while following
        // is on, the user's position. When following is off, combine yields null and filterNotNull
        // drops it, so the camera stays put. For example, following=false with location X emits
        // nothing, and switching following to true then emits X.
        val camera by remember {
            // The user's position moves the camera only while following is on.
            val followed = combine(viewModel.isFollowingMe.asFlow(), viewModel.mapLocations.asFlow()) { following, location ->
                (location as Optional<*>).orElse(null).takeIf { following } as LatLng?
            }
            // Only the Geolocation of each station Triple is used here; its lat and lng become a
            // LatLng.
            merge(stations.map { (target, _, _) -> LatLng(target.lat, target.lng) }, followed.filterNotNull())
        }.collectAsState(null)
        // Null until the ride has loaded; the conditions below use it to gate cancellation, help,
        // unlock and tipping.
        val loaded = state as? RideState.LoadedState
        Box {
            // Until a ride has loaded, a failed fetch shows its error in place of the loading.
            val failed = (state as? RideState.LoadingState)?.failure
            // Cancellation is offered only for a loaded, non-historical ride whose state orders
            // before RIDING. The loading text appears only while nothing has loaded. Errors merge
            // the view model's errors with this fragment's cancellation messages.
            if (failed != null) Text(stringOf(failed), Modifier.align(Alignment.Center).padding(16.dp))
            else RideStatusContent(
                loading = if (loaded == null) ErrorMessage.fromRes(R.string.ride_status_loading) else null,
                headerText = header,
                footerContent = state,
                itineraryHops = hops,
                highlightContent = HighlightContent(description),
                isCancellationEnabled = loaded != null && loaded.mode != RideMode.Historical && loaded.ride.response.state < ApiRideResponse.State.RIDING,
                isShareRideEnabled = false,
                isShareLocationEnabled = false,
                isHelpMenuEnabled = loaded != null,
                showPaymentComponent = payment.isNotEmpty(),
                markersInfo = hops,
                tracks = hops,
                unlockState = loaded?.rideStatus?.toUnlockState(),
                actionMapUpdate = remember { stations.map { it.second } },
                newCameraPositionFlow = camera,
                cameraUpdate = null,
                errors = remember { merge(viewModel.errors.asFlow(), messages) },
                onClick = ::onAction,
            )
            // Drawn after the content, so the Box lays it on top. The tip button appears only once
            // the ride has loaded; the menu button always appears.
            Row(Modifier.align(Alignment.TopEnd).statusBarsPadding()) {
                if (loaded != null) TextButton(onClick = { viewModel.showTipping(this@RideStatusFragment, rideId) }) { Text(stringResource(R.string.ride_status_tip)) }
                TextButton(onClick = viewModel::openDrawer) { Text(stringResource(R.string.ride_status_menu)) }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each cancellation request opens the confirmation dialog; confirming there calls
        // confirmCancellation on the view model.
        observe(viewModel.cancellationRequests.asFlow()) { confirmCancellation() }
        // tryEmit never suspends. With extraBufferCapacity 1 it succeeds while a collector is
        // slow, and with no collector the message is not kept.
        observe(viewModel.cancellationResults.asFlow()) { result: CancellationResult ->
            messages.tryEmit(ErrorMessage.fromRes(if (result.cancelled) R.string.ride_status_cancelled else R.string.ride_status_not_cancelled))
        }
        observe(viewModel.closeRequests.asFlow()) { navigator(this).navigateBack() }
        // await suspends until the Completable completes, so this flow emits once. The onboarding
        // is marked seen before its dialog shows, so it counts as seen however the dialog ends.
        observe(flow { emit(viewModel.showAutonomousOnboarding.await()) }) {
            AutonomousRides.onboardingSeen()
            MaterialAlertDialogBuilder(requireContext()).setMessage(R.string.ride_status_autonomous_onboarding).setPositiveButton(R.string.ok, null).show()
        }
    }

    /**
     * An expression body over the sealed RideStatusAction, so the when must be exhaustive and a
     * new action fails to compile until it gets a branch. Both stop clicks lead to visitStation
     * with the platform id.
     */
    private fun onAction(action: RideStatusAction) = when (action) {
        is RideStatusAction.ItineraryLinkClicked -> viewModel.visitStation(action.stationId)
        is RideStatusAction.MarkerClicked -> viewModel.visitStation(action.stationId)
        RideStatusAction.ItineraryClicked -> viewModel.showStation()
        RideStatusAction.CancelRide -> viewModel.cancelRide()
        RideStatusAction.OpenHelpMenu -> viewModel.contactSupport()
        RideStatusAction.FollowMe -> viewModel.followMe()
        RideStatusAction.UnfollowMe -> viewModel.unfollowMe()
        RideStatusAction.ShowPayment -> showPayment()
        is RideStatusAction.CallHelpService -> startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:${action.phoneNumber}")))
        // Sharing and the door have no members on their delegates to call.
        RideStatusAction.ShareRide, RideStatusAction.ShareLocation, RideStatusAction.Unlock -> Unit
    }

    /**
     * blockingFirst waits on the calling thread for the first cancellation info. An empty Optional
     * leaves the dialog without a message; otherwise the fee text is resolved against the context
     * and formatted into the message string.
     */
    private fun confirmCancellation() {
        val fee = viewModel.cancellationInfo.blockingFirst().orElse(null)
        MaterialAlertDialogBuilder(requireContext())
            .setTitle(R.string.ride_status_cancel_question)
            .setMessage(fee?.let { getString(R.string.ride_status_cancellation_fee, it.resolve(requireContext())) })
            .setPositiveButton(R.string.ride_status_cancel) { _, _ -> viewModel.confirmCancellation() }
            .setNegativeButton(R.string.ride_status_keep, null)
            .show()
    }

    /**
     * Shows the first payment list with one line per entry; an empty list gives an empty message.
     */
    private fun showPayment() {
        MaterialAlertDialogBuilder(requireContext())
            .setTitle(R.string.ride_status_payment)
            .setMessage(viewModel.paymentInfo.blockingFirst().joinToString("\n") { it.resolve(requireContext()) })
            .setPositiveButton(R.string.ok, null)
            .show()
    }

    /**
     * The three pending autonomous unlock steps collapse into UnlockInProgress. Any status not
     * listed gives null, so no unlock state is passed on. This mapping never produces
     * ContactHelpService.
     */
    private fun RideStatus.toUnlockState(): UnlockState? = when (this) {
        RideStatus.Ongoing.SlideToUnlock -> UnlockState.SlideToUnlock
        RideStatus.Ongoing.Autonomous.UnlockPending, RideStatus.Ongoing.Autonomous.UnlockQueued,
        RideStatus.Ongoing.Autonomous.UnlockInProgress -> UnlockState.UnlockInProgress
        RideStatus.Ongoing.Autonomous.Unlocked -> UnlockState.Unlocked
        RideStatus.Ongoing.Autonomous.NotArrived -> UnlockState.NotArrived
        else -> null
    }

    companion object {
        private const val RIDE_ID = "ride_id"

        /**
         * The id goes into the arguments, which the system keeps across recreation, and rideId
         * reads it back under the same key.
         */
        fun create(rideId: String) = RideStatusFragment().apply { arguments = bundleOf(RIDE_ID to rideId) }
    }
}
