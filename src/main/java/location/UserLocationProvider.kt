package location

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager
import com.google.android.gms.maps.model.LatLng
import io.reactivex.rxjava3.core.Maybe

/**
 * The user's position: the last one the device knows, when the app may read it.
 */
class UserLocationProvider(context: Context) {

    private val context = context.applicationContext

    fun userLocation(): Maybe<LatLng> = Maybe.fromCallable {
        if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return@fromCallable null
        }
        val locationManager = context.getSystemService(LocationManager::class.java)
        locationManager?.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER)?.let { LatLng(it.latitude, it.longitude) }
    }
}
