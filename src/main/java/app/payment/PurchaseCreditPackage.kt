package app.payment

import Ai.f0_2
import Ii.b
import Lh.u_2
import com.dormeria.lib.api.v1.models.ApiPurchasingCreditPackageRequest
import paymentdata.toApiPaymentMethodRequest
import payments.PaymentMethod
import api.IokiService

/**
 * Buys the credit package spanning rangeStart to rangeEnd with the given payment method.
 */
class PurchaseCreditPackage(
    private val action: PurchaseAction,
    private val iokiService: IokiService
) : RangeFetcher {

    /**
     * The request is built inside updateWith so it carries the creditPurchaseToken that updateWith
     * supplies for this payment method.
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

            b(f0_2.d()) {
                iokiService.purchaseCreditPackage(request).toRidePurchaseResult()
            }
        }
}
