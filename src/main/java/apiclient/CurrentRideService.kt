/*
 * Declares the single purchase call for the ride the user chose; ApiClient implements it over the
 * backend's ride purchase endpoint.
 */
package apiclient

import com.dormeria.lib.api.v1.models.ApiPassengerSelectionRequest
import com.dormeria.lib.api.v1.models.ApiRideResponse
import outcome.PurchaseOutcome
import outcome.PurchaseSuccess
import result.ActionResult

/** Buys the ride that the user has chosen. */
interface CurrentRideService {

    /**
     * Success and failure both come back as the ActionResult value, the failure as a
     * PurchaseOutcome.
     */
    suspend fun purchase(
        rideId: String,
        passengerSelections: List<ApiPassengerSelectionRequest>,
        maximumSeatsPerBooker: Int,
        maximumSeats: Int,
        paymentMethodToken: String?,
        isOnboarding: Boolean,
    ): ActionResult<PurchaseSuccess<ApiRideResponse>, PurchaseOutcome>
}
