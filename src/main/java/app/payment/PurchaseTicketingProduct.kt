/*
 * Buys a ticketing product for a ride from within a suspend function. The purchase action supplies
 * a credit purchase token. The product id, options, extras and payment method form the API
 * request, and the resulting Single is awaited. The PurchaseResult is then translated into the
 * purchaser's own Result, with a user-facing message for every failure.
 */
package app.payment

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.rx3.rxSingle
import kotlinx.coroutines.rx3.await
import message.ErrorMessage
import resources.R as Res
import com.dormeria.lib.api.v1.models.ApiPurchaseTicketingProductRequest
import com.dormeria.lib.api.v1.models.ApiTicketingVoucherResponse
import paymentdata.toApiPaymentMethodRequest
import payments.PaymentMethod
import api.IokiService

class PurchaseTicketingProduct(
    private val action: PurchaseAction,
    private val iokiService: IokiService
) : TicketingProductPurchaser {

    override suspend fun purchaseTicketingProduct(
        rideId: String,
        productId: String,
        options: Map<String, Any>,
        extras: Map<String, Any>,
        paymentMethod: PaymentMethod
    ): TicketingProductPurchaser.Result =
        action
            .updateWith(paymentMethod) { creditPurchaseToken ->
                val request = ApiPurchaseTicketingProductRequest(
                    productId,
                    options.map { (key, value) ->
                        ApiPurchaseTicketingProductRequest.Option(key, value)
                    },
                    extras.map { (key, value) ->
                        ApiPurchaseTicketingProductRequest.Option(key, value)
                    },
                    paymentMethod.toApiPaymentMethodRequest(),
                    creditPurchaseToken
                )

                rxSingle(Dispatchers.Unconfined) {
                    iokiService.purchaseProduct(rideId, request).toRidePurchaseResult()
                }
            }
            .await()
            .let { result ->
                when (result) {
                    // A connectivity error gets its own message. A success expects an
                    // ApiTicketingVoucherResponse and returns its a() value. An unknown error
                    // without a message falls back to the generic update error string.
                    PurchaseResult.ConnectivityError ->
                        TicketingProductPurchaser.Result.Error(ErrorMessage.of(Res.string.action_updatepaymentmethod_connectivityerror))
                    is PurchaseResult.Success -> TicketingProductPurchaser.Result.Success((result.value as ApiTicketingVoucherResponse).a())
                    is PurchaseResult.UnknownError -> TicketingProductPurchaser.Result.Error(
                        result.message ?: ErrorMessage.of(Res.string.action_updatepaymentmethod_error)
                    )
                }
            }
}
