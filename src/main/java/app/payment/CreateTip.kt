/*
 * Creates a tip for a ride, returned as a Single of PurchaseResult. Nothing runs until
 * subscription. The purchase action then supplies a credit purchase token for the chosen payment
 * method, the tip request is built with it, and the service call's response is mapped to a
 * PurchaseResult.
 */
package app.payment

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.rx3.rxSingle
import io.reactivex.rxjava3.core.Single as u_2
import com.dormeria.lib.api.v1.models.ApiCreateTipRequest
import paymentdata.toApiPaymentMethodRequest
import payments.PaymentMethod
import api.IokiService

/**
 * Creates a tip for a ride.
 * @param iokiService Back-end service for the API.
 */
internal class CreateTip(
    private val iokiService: IokiService,
    private val action: PurchaseAction
) : ItemFetcherById {

    /**
     * Because of defer, updateWith and the request run only when a subscriber arrives, and each
     * subscription starts a new attempt.
     */
    override fun fetchItem(rideId: String, amount: Int, paymentMethod: PaymentMethod): u_2<PurchaseResult> =
        u_2.defer { createTipWithAction(paymentMethod, amount, rideId) }

    private fun createTipWithAction(paymentMethod: PaymentMethod, amount: Int, rideId: String) =
        action.updateWith(paymentMethod) { creditPurchaseToken ->
            // API request to create a tip.
            buildTipRequest(amount, paymentMethod, rideId, creditPurchaseToken)
        }

    private fun buildTipRequest(
        amount: Int,
        paymentMethod: PaymentMethod,
        rideId: String,
        creditPurchaseToken: String?
    ): u_2<PurchaseResult> {
        // The token may be null and is placed in the request as received.
        val request = ApiCreateTipRequest(
            amount,
            paymentMethod.toApiPaymentMethodRequest(),
            creditPurchaseToken
        )
        // The Unconfined dispatcher starts the suspend call on the subscribing thread until it
        // first suspends.
        return rxSingle(Dispatchers.Unconfined) {
            iokiService.createTip(rideId, request).toRidePurchaseResult()
        }
    }
}
