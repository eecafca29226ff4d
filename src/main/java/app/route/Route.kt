package app.route

import app.address.AddressFormatter
import com.dormeria.lib.api.v1.models.ApiLocation
import com.dormeria.lib.api.v1.models.ApiOfferedSolution
import com.google.android.gms.maps.model.LatLng

/** The stops of the solution in order: where the first hop departs, then where each hop arrives. */
private val ApiOfferedSolution.stops: List<ApiLocation>
    get() = listOfNotNull(hops.firstOrNull()?.departurePlatform) + hops.map { it.arrivalPlatform }

/** The address of each stop. */
fun ApiOfferedSolution.toRouteItems(addressFormatter: AddressFormatter): List<String> =
    stops.map { addressFormatter.format(it).toString() }

/** The position of each stop. */
fun ApiOfferedSolution.toRoutePoints(): List<LatLng> = stops.map { LatLng(it.lat, it.lng) }
