/*
 * Starts a ride purchase through currentRideService and returns it as an RxJava Single of
 * PurchaseResult. Without a payment method, the purchase runs directly with no token. With one,
 * purchaseAction.updateWith receives the method and a callback that takes a token and builds the
 * purchase Single. In both cases the service response is mapped through toPurchaseResult, and
 * isOnboarding is always false.
 */
package app.payment

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.rx3.rxSingle
import io.reactivex.rxjava3.core.Single as u_2
import payments.PaymentMethod
import apiclient.CurrentRideService

class PurchaseRepository(
    private val purchaseAction: PurchaseAction,
    private val currentRideService: CurrentRideService
) : PurchaseService {

    override fun fetchPage(
        paymentMethod: PaymentMethod?,
        rideId: String,
        passengerSelections: List<VehicleSelection>,
        maximumSeatsPerBooker: Int,
        maximumSeats: Int
    ): u_2<PurchaseResult> {
        return when (paymentMethod) {
            // rxSingle is cold, so the purchase call runs only when the Single is subscribed.
            // Unconfined starts it on the subscribing thread until its first suspension.
            null -> rxSingle(Dispatchers.Unconfined) {
                val result = currentRideService.purchase(
                    rideId,
                    passengerSelections,
                    maximumSeatsPerBooker,
                    maximumSeats,
                    paymentMethodToken = null,
                    isOnboarding = false
                )

                result.toPurchaseResult()
            }
            else -> purchaseAction.updateWith(paymentMethod) { paymentMethodToken ->
                startPurchase(
                    rideId,
                    passengerSelections,
                    maximumSeatsPerBooker,
                    maximumSeats,
                    paymentMethodToken
                )
            }
        }
    }

    /**
     * Makes the same service call as the null branch, but passes the token that updateWith hands
     * to its callback.
     */
    private fun startPurchase(rideId: String,
                              passengerSelections: List<VehicleSelection>,
                              maximumSeatsPerBooker: Int,
                              maximumSeats: Int,
                              paymentMethodToken: String?) =
            rxSingle(Dispatchers.Unconfined) {
                val result = currentRideService.purchase(
                    rideId,
                    passengerSelections,
                    maximumSeatsPerBooker,
                    maximumSeats,
                    paymentMethodToken,
                    isOnboarding = false,
                )

                result.toPurchaseResult()
            }
}
