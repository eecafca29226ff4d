/*
 * Stand-in for the Stripe SDK step that reads the result of a payment authentication from the
 * activity result. Stripe is a billing service that cannot be reached here, so every result is
 * answered unpaid: Failed.
 */
package stripepayment

import android.content.Intent

class StripePaymentResultAction {

    sealed class Result {
        data object Failed : Result()
        data object Succeeded : Result()
    }

    @Suppress("UNUSED_PARAMETER")
    suspend fun execute(requestCode: Int, data: Intent?): Result = Result.Failed
}
