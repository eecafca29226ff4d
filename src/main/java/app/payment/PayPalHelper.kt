/*
 * Turns two callback-based Braintree calls into suspend functions that each return one string: a
 * PayPal nonce read from a browser-switch result, and device data from the data collector. Each
 * public function forwards to a private one that wraps the callback in suspendCoroutine. It
 * resumes with the value when the callback supplies one, and otherwise throws the callback's error
 * in the caller. Each call builds a fresh client from the given BraintreeClient, and both
 * functions log under the same tag.
 */
package app.payment

import android.content.Context
import logging.Log
import logging.LogLevel
import com.braintreepayments.api.PayPalClient
import com.braintreepayments.api.BrowserSwitchResult
import com.braintreepayments.api.DataCollector
import com.braintreepayments.api.BraintreeClient
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

private const val logTag = "BuyCreditsScreen"

suspend fun awaitBrowserSwitch(
    configuration: BraintreeClient,
    request: BrowserSwitchResult
): String =
    awaitBrowserSwitchResult(configuration, request)

private suspend fun awaitBrowserSwitchResult(
    configuration: BraintreeClient,
    request: BrowserSwitchResult
): String = suspendCoroutine { continuation ->
    val client = PayPalClient(configuration)

    // The coroutine stays suspended until this callback runs. A non-null nonce is returned even if
    // an error is also passed.
    client.onBrowserSwitchResult(request) { nonce, error ->
        if (nonce != null) {
            if (Log.isLoggable(LogLevel.INFO)) {
                Log.info(logTag, "Collected paypal nonce")
            }
            continuation.resume(nonce.string)
        } else {
            val exception = error!!
            if (Log.isLoggable(LogLevel.WARN)) {
                Log.warn(logTag, "Failed to complete paypal browser switch", exception)
            }
            // The exception reaches the caller as a throw from awaitBrowserSwitch, so callers must
            // catch it to handle a failed switch.
            continuation.resumeWithException(exception)
        }
    }
}

suspend fun collectSecureElement(configuration: BraintreeClient, context: Context): String =
    collectSecureElementResult(configuration, context)

private suspend fun collectSecureElementResult(
    configuration: BraintreeClient,
    context: Context
): String = suspendCoroutine { continuation ->
    val client = DataCollector(configuration)

    client.collectDeviceData(context) { secureElement, error ->
        if (secureElement != null) {
            if (Log.isLoggable(LogLevel.INFO)) {
                Log.info(logTag, "Collected paypal secure element")
            }
            // The device-data string is returned unchanged. On failure the error is thrown from
            // collectSecureElement, the same way as for the nonce.
            continuation.resume(secureElement)
        } else {
            val exception = error!!
            if (Log.isLoggable(LogLevel.WARN)) {
                Log.warn(logTag, "Failed to collect paypal secure element", exception)
            }
            continuation.resumeWithException(exception)
        }
    }
}
