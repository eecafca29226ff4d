/*
 * Buys a credit package for a numeric range. The purchase action supplies a credit purchase token
 * for the payment method, and the request goes through the service. The response is mapped to a
 * PurchaseResult.
 */
package app.payment

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.rx3.rxSingle
import io.reactivex.rxjava3.core.Single as u_2
import com.dormeria.lib.api.v1.models.ApiPurchasingCreditPackageRequest
import paymentdata.toApiPaymentMethodRequest
import payments.PaymentMethod
import api.IokiService

class PurchaseCreditPackage(
    private val action: PurchaseAction,
    private val iokiService: IokiService
) : RangeFetcher {

    /**
     * Unlike tip creation, nothing is deferred: updateWith is called as soon as fetchRange runs,
     * not at subscription.
     */
    override fun fetchRange(
        rangeStart: Int,
        rangeEnd: Int,
        paymentMethod: PaymentMethod
    ): u_2<PurchaseResult> =
        action.updateWith(paymentMethod) { creditPurchaseToken ->
            val request = ApiPurchasingCreditPackageRequest(
                rangeStart,
                rangeEnd,
                paymentMethod.toApiPaymentMethodRequest(),
                creditPurchaseToken
            )

            rxSingle(Dispatchers.Unconfined) {
                iokiService.purchaseCreditPackage(request).toRidePurchaseResult()
            }
        }
}
