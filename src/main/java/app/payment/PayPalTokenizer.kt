/*
 * Runs the Braintree PayPal vault flow and reports only whether it started or failed. showDialog
 * builds a BraintreeClient from the client token and wraps it in a PayPalClient. It then creates a
 * vault request from the current fine-location permission state and suspends in
 * awaitPayPalTokenization until a listener callback fires. Success maps to StartedState; any
 * exception other than cancellation is logged as a warning and maps to ErrorState.
 */
package app.payment

import android.Manifest
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import logging.Log
import logging.LogLevel
import com.braintreepayments.api.PayPalAccountNonce
import com.braintreepayments.api.PayPalClient
import com.braintreepayments.api.PayPalListener
import com.braintreepayments.api.PayPalRequest
import com.braintreepayments.api.PayPalVaultRequest
import com.braintreepayments.api.BraintreeClient
import java.util.concurrent.CancellationException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

class PayPalTokenizer : DialogPresenter {
    override suspend fun showDialog(activity: FragmentActivity, clientToken: String): DialogPresenter.DialogState {
        val config = BraintreeClient(
            activity,
            clientToken,
        )
        val client = PayPalClient(config)
        // The argument is whether ACCESS_FINE_LOCATION is already granted; nothing here requests
        // the permission.
        val paypalRequest = PayPalVaultRequest(activity.hasFineLocationPermission())

        return try {
            // Returns Unit, so reaching the next line means onPayPalSuccess fired.
            client.awaitPayPalTokenization(activity, paypalRequest)
            if (Log.isEnabled(LogLevel.INFO)) {
                Log.info(this, "Tokenized paypal account. Starting paypal flow")
            }
            DialogPresenter.DialogState.StartedState.INSTANCE
        } catch (cancellationException: CancellationException) {
            // Kotlin coroutines' CancellationException is a typealias of this class, so
            // cancellation is rethrown rather than shown as ErrorState. This clause has to stay
            // above the general Exception clause.
            throw cancellationException
        } catch (exception: Exception) {
            if (Log.isEnabled(LogLevel.WARN)) {
                Log.warn(this, "Failed to tokenize paypal account", exception)
            }
            DialogPresenter.DialogState.ErrorState.INSTANCE
        }
    }

    /**
     * Suspends until one of the listener callbacks fires. The listener is registered before tokenizePayPalAccount
     * starts the flow. The returned nonce is discarded, so only success or failure is reported. A
     * second resume of the same continuation throws IllegalStateException.
     */
    private suspend fun PayPalClient.awaitPayPalTokenization(
        activity: FragmentActivity,
        paypalRequest: PayPalRequest,
    ) = suspendCoroutine { continuation ->
        setListener(object : PayPalListener {
            override fun onPayPalSuccess(payPalAccountNonce: PayPalAccountNonce) {
                continuation.resume(Unit)
            }

            override fun onPayPalFailure(error: Exception) {
                // The exception is thrown at the suspension point in showDialog and ends in the
                // generic catch there.
                continuation.resumeWithException(error)
            }
        })
        tokenizePayPalAccount(activity, paypalRequest)
    }

    /**
     * Returns true only when checkSelfPermission reports PERMISSION_GRANTED; a denied permission
     * gives false.
     */
    private fun FragmentActivity.hasFineLocationPermission(): Boolean {
        return ContextCompat.checkSelfPermission(
            this,
            Manifest.permission.ACCESS_FINE_LOCATION,
        ) == PackageManager.PERMISSION_GRANTED
    }
}
