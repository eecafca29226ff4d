package app.payment

import android.Manifest
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat as a_2
import androidx.fragment.app.FragmentActivity
import logging.Log
import logging.LogLevel
import com.braintreepayments.api.PayPalAccountNonce as A0_2
import com.braintreepayments.api.PayPalClient as E0_2
import com.braintreepayments.api.PayPalListener as P0_2
import com.braintreepayments.api.PayPalRequest as R0_2
import com.braintreepayments.api.PayPalVaultRequest as T0_2
import com.braintreepayments.api.BraintreeClient as y_2
import java.util.concurrent.CancellationException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

class PayPalTokenizer : DialogPresenter {
    override suspend fun showDialog(activity: FragmentActivity, clientToken: String): DialogPresenter.DialogState {
        val config = y_2(
            activity,
            clientToken,
        )
        val client = E0_2(config)
        // The request flag reflects whether fine location permission is granted at the moment of
        // the call.
        val paypalRequest = T0_2(activity.hasFineLocationPermission())

        return try {
            client.awaitPayPalTokenization(activity, paypalRequest)
            if (Log.isEnabled(LogLevel.INFO)) {
                Log.info(this, "Tokenized paypal account. Starting paypal flow")
            }
            DialogPresenter.DialogState.StartedState.INSTANCE
        } catch (cancellationException: CancellationException) {
            throw cancellationException
        } catch (exception: Exception) {
            if (Log.isEnabled(LogLevel.WARN)) {
                Log.warn(this, "Failed to tokenize paypal account", exception)
            }
            DialogPresenter.DialogState.ErrorState.INSTANCE
        }
    }

    /**
     * Suspends until one of the listener callbacks fires. The listener is registered before E
     * starts the flow. The returned nonce is discarded, so only success or failure is reported. A
     * second resume of the same continuation throws IllegalStateException.
     */
    private suspend fun E0_2.awaitPayPalTokenization(
        activity: FragmentActivity,
        paypalRequest: R0_2,
    ) = suspendCoroutine { continuation ->
        setListener(object : P0_2 {
            override fun onPayPalSuccess(payPalAccountNonce: A0_2) {
                continuation.resume(Unit)
            }

            override fun onPayPalFailure(error: Exception) {
                continuation.resumeWithException(error)
            }
        })
        tokenizePayPalAccount(activity, paypalRequest)
    }

    private fun FragmentActivity.hasFineLocationPermission(): Boolean {
        return a_2.checkSelfPermission(
            this,
            Manifest.permission.ACCESS_FINE_LOCATION,
        ) == PackageManager.PERMISSION_GRANTED
    }
}
