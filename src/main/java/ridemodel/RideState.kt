package ridemodel

import app.ride.model.RideMode
import com.google.android.gms.maps.model.LatLng
import message.ErrorMessage

/**
 * The ride-status screen's state: loading until the first ride update arrives, then loaded.
 */
sealed class RideState {

    abstract val mapData: MapData

    /** A loaded ride as the view model reads it: the ride it was offered as, and its mode. */
    interface Loaded {
        val offer: RideData
        val mode: RideMode
    }

    /**
     * Its settings (the mode the screen was opened in) and config (the map data gathered so far)
     * carry over into the loaded state; [failure] is the message of the last failed fetch.
     */
    data class LoadingState(
        val mode: RideMode,
        override val mapData: MapData = MapData(),
        val failure: ErrorMessage? = null,
    ) : RideState() {
        val settings: RideMode get() = mode
        val config: MapData get() = mapData
    }

    /**
     * [dismissed] is set when the voucher is dismissed, [overlayDismissed] when the overlay is.
     */
    data class LoadedState(
        val rideData: RideData,
        val rideStatus: RideStatus,
        override val mode: RideMode,
        override val mapData: MapData = MapData(),
        val isFollowing: Boolean = false,
        val dismissed: Boolean = false,
        val overlayDismissed: Boolean = false,
    ) : RideState(), Loaded {

        constructor(rideData: RideData, rideStatus: RideStatus, settings: RideMode, config: MapData) :
            this(rideData, rideStatus, settings, config, isFollowing = false)

        val ride: RideData get() = rideData
        override val offer: RideData get() = rideData
        val status: RideStatus get() = rideStatus
        val timeline: RideTimeline get() = rideData.timeline
        val privateRoad: Boolean get() = rideData.response.privateRoad

        /** Following needs the user's position. */
        val trackingInfo: TrackingInfo get() = TrackingInfo(isTrackable = mapData.userPosition != null)
    }
}

/**
 * The map follows the user's position.
 */
data class MapData(val userPosition: LatLng? = null) {
    val location: LatLng? get() = userPosition
}

data class TrackingInfo(val isTrackable: Boolean)

enum class RideTimeline {
    Live,
    Historical,
}
