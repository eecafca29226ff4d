/*
 * Implements ApiService by passing every backend call straight to the Retrofit-made IokiService
 * and adding purchase, the one call it lacks, which wraps the chosen ride's purchase parameters
 * into a request body.
 */
package apiclient

import api.ApiService
import api.IokiService
import com.dormeria.lib.api.v1.models.ApiPassengerSelectionRequest
import com.dormeria.lib.api.v1.models.ApiRidePurchaseRequest

/** The backend client that [ServiceFactory] builds: the backend's calls, and the ride purchase. */
internal class ApiClient(private val iokiService: IokiService) : ApiService, IokiService by iokiService {

    /**
     * The arguments go into ApiRidePurchaseRequest positionally, in this order, and purchaseRide's
     * result, failure values included, is returned unchanged.
     */
    override suspend fun purchase(
        rideId: String,
        passengerSelections: List<ApiPassengerSelectionRequest>,
        maximumSeatsPerBooker: Int,
        maximumSeats: Int,
        paymentMethodToken: String?,
        isOnboarding: Boolean,
    ) = iokiService.purchaseRide(
        rideId,
        ApiRidePurchaseRequest(passengerSelections, maximumSeatsPerBooker, maximumSeats, paymentMethodToken, isOnboarding),
    )
}
