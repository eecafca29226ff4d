package location

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Looper
import com.google.android.gms.maps.model.LatLng
import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.core.Flowable
import java.util.concurrent.TimeUnit

/**
 * The user's positions as the device gets them: from the moment the app may read them (checked
 * each second until then), the last one the device knows and then each update, until unsubscribed.
 */
class UserLocationProvider(context: Context) {

    private val context = context.applicationContext

    fun userLocation(): Flowable<LatLng> =
        Flowable.interval(1, TimeUnit.SECONDS).startWithItem(0)
            .filter { context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED }
            .take(1)
            .concatMap { positions() }

    private fun positions(): Flowable<LatLng> = Flowable.create({ emitter ->
        val locationManager = context.getSystemService(LocationManager::class.java)!!
        locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER)?.let { emitter.onNext(it.toLatLng()) }
        val listener = LocationListener { emitter.onNext(it.toLatLng()) }
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0f, listener, Looper.getMainLooper())
        emitter.setCancellable { locationManager.removeUpdates(listener) }
    }, BackpressureStrategy.LATEST)

    private fun Location.toLatLng() = LatLng(latitude, longitude)
}
