package clock

import api.ApiService
import com.dormeria.lib.api.v1.models.ApiRideInquiryRequest
import dagger.internal.Factory
import dagger.internal.Provider
import java.time.Instant
import results.VoucherResult

/** Tells through ride inquiries at which times a product takes rides. */
class ClockSource(private val api: ApiService) {

    /** Whether [productId] takes a ride at [time]: the backend answers an inquiry for it. */
    suspend fun serves(productId: String, time: Instant): Boolean {
        val location = ApiRideInquiryRequest.Location(
            lat = null, lng = null, locationName = null, streetName = null, streetNumber = null, postalCode = null,
            city = null, county = null, country = null, time = time, stationId = null,
        )
        return api.inquireRide(ApiRideInquiryRequest(productId, location, location, null)) is VoucherResult.Success
    }
}

class ClockSourceFactory(private val api: Provider<ApiService>) : Factory<ClockSource> {

    override fun get() = ClockSource(api.get())

    companion object {
        @JvmStatic
        fun create(api: Provider<ApiService>) = ClockSourceFactory(api)
    }
}
