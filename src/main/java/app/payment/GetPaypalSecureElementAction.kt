package app.payment

import android.content.Context
import com.braintreepayments.api.BraintreeClient
import errors.OperationError
import kotlinx.coroutines.CancellationException
import result.ActionResult
import result.success

/**
 * Collects the device data (the secure element) that a purchase with a stored PayPal account
 * sends along. The Braintree client is set up with a client token fetched for this purchase.
 */
class GetPaypalSecureElementAction(
    private val context: Context,
    private val clientTokenProvider: PaypalClientTokenProvider,
) {

    suspend operator fun invoke(): ActionResult<String?, OperationError> =
        when (val clientToken = clientTokenProvider.load()) {
            is ActionResult.Failure -> clientToken
            is ActionResult.Success -> try {
                success(collectSecureElement(BraintreeClient(context, clientToken.value), context))
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // collectSecureElement has logged the failure.
                OperationError.Outcome.paymentMethodFailed()
            }
        }
}
