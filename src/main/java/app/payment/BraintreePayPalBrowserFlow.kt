package app.payment

import androidx.fragment.app.FragmentActivity
import app.payment.PayPalBrowserFlow.PayPalFlowResult
import com.braintreepayments.api.BraintreeClient
import com.braintreepayments.api.BrowserSwitchStatus
import kotlinx.coroutines.CancellationException

/**
 * The PayPal flow through Braintree: [PayPalTokenizer] opens PayPal in the browser, the browser's
 * result gives the nonce ([awaitBrowserSwitch]) and the device data the secure element
 * ([collectSecureElement]).
 */
class BraintreePayPalBrowserFlow : PayPalBrowserFlow {

    private val tokenizer = PayPalTokenizer()

    override suspend fun requestNonce(host: FragmentActivity, clientToken: String): PayPalFlowResult {
        if (tokenizer.showDialog(host, clientToken) != DialogPresenter.DialogState.StartedState.INSTANCE) return PayPalFlowResult.Error
        val configuration = BraintreeClient(host, clientToken)
        val browserResult = configuration.deliverBrowserSwitchResult(host) ?: return PayPalFlowResult.NoBrowserResult
        if (browserResult.status == BrowserSwitchStatus.CANCELED) return PayPalFlowResult.UserCancelled
        return try {
            PayPalFlowResult.Success(collectSecureElement(configuration, host), awaitBrowserSwitch(configuration, browserResult))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // awaitBrowserSwitch and collectSecureElement have logged the failure.
            PayPalFlowResult.Error
        }
    }
}
