package app.payment

import androidx.fragment.app.FragmentActivity

interface PayPalBrowserFlow {

    /**
     * Starts the PayPal flow from [host] and suspends until it ends with a [PayPalFlowResult].
     */
    suspend fun requestNonce(
        host: FragmentActivity,
        clientToken: String
    ): PayPalFlowResult

    /**
     * Only Success carries values. Every other outcome is a payload-free object that callers match
     * by type.
     */
    sealed interface PayPalFlowResult {
        data class Success(val secureElement: String, val nonce: String) : PayPalFlowResult
        data object Completing : PayPalFlowResult
        data object UserCancelled : PayPalFlowResult
        data object NoBrowserResult : PayPalFlowResult
        data object Error : PayPalFlowResult
    }
}
