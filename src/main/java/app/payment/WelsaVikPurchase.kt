/*
 * Schedules a purchase valid from a given instant. purchaseAction supplies a nonce for the payment
 * method, and the callback builds the purchase request and sends it through iokiService,
 * converting the reply with toPurchaseResult. The request object is built when the callback is
 * invoked, but the service call runs only once the Single is subscribed.
 */
package app.payment

import kotlinx.coroutines.Dispatchers
import io.reactivex.rxjava3.core.Single as u_2
import kotlinx.coroutines.rx3.rxSingle
import com.dormeria.lib.api.v1.models.ApiWelsaVikPurchaseRequest
import paymentdata.mapToPaypalPaymentType
import payments.PaymentMethod
import api.IokiService
import java.time.Instant

class WelsaVikPurchase internal constructor(
    private val purchaseAction: PurchaseAction,
    private val iokiService: IokiService
) : WelsaVikPurchaser {

    override fun scheduleAt(
        welsaVikTypeId: String,
        paymentMethod: PaymentMethod,
        validFromDate: Instant
    ): u_2<PurchaseResult> =
        purchaseAction.updateWith(paymentMethod) { nonce ->
            createWelsaVikPurchase(
                welsaVikTypeId = welsaVikTypeId,
                paymentMethod = paymentMethod,
                validFromDate = validFromDate,
                nonce = nonce
            )
        }

    private fun createWelsaVikPurchase(
        welsaVikTypeId: String,
        paymentMethod: PaymentMethod,
        validFromDate: Instant,
        nonce: String?
    ): u_2<PurchaseResult> {
        // validFromDate.toString() renders the Instant as ISO-8601 text in UTC, and a null nonce
        // is passed through as is.
        val request = ApiWelsaVikPurchaseRequest(
            welsaVikTypeId,
            paymentMethod.mapToPaypalPaymentType(),
            nonce,
            validFromDate.toString()
        )

        // Unconfined starts the coroutine on the subscribing thread. An exception from scheduleAt
        // or the conversion terminates the Single with an error.
        return rxSingle(Dispatchers.Unconfined) {
            iokiService.scheduleAt(request).toPurchaseResult()
        }
    }
}
