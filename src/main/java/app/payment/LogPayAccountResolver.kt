/*
 * Chooses a payment destination for a payment method, based on the user's provider in the loaded
 * bootstrap state. invoke reads the bootstrap state once and branches on the method, then on the
 * provider. Stripe users get a fixed destination. LogPay users go through resolveLogPayAccount,
 * which asks userHasLogPayAccountAction whether an account exists and maps the method to match.
 * Any pairing with no destination is logged at error level and returns an unknown error.
 */
package app.payment

import bootstrap.BootstrapService
import com.dormeria.lib.api.v1.models.ApiProvider
import paymentsetup.DestinationKind
import paymentsetup.SepaDestination
import paymentsetup.StripeDestination
import errors.OperationError
import logging.Log
import logging.LogLevel
import result.ActionResult
import result.success

class LogPayAccountResolver(
    private val bootstrapRepository: BootstrapService,
    private val userHasLogPayAccountAction: UserHasLogPayAccountAction,
) : PaymentProcessor {

    override suspend fun invoke(
        paymentMethod: PaymentProcessor.PaymentMethod,
    ): ActionResult<DestinationKind, OperationError> {
        // An Unavailable bootstrap state gives an unknown error before the method is looked at, so
        // the user's provider is read only from loaded data.
        return when (val bootstrapState = bootstrapRepository.state()) {
            is BootstrapService.BootstrapState.Unavailable -> OperationError.unknown()
            is BootstrapService.BootstrapState.Loaded -> when (paymentMethod) {
                // Credit cards have a destination under both Stripe and LogPay; only NONE fails.
                PaymentProcessor.PaymentMethod.CreditCard -> when (bootstrapState.data.user.provider) {
                    ApiProvider.Type.STRIPE -> success(StripeDestination)
                    ApiProvider.Type.LOGPAY -> resolveLogPayAccount(paymentMethod)
                    ApiProvider.Type.NONE -> {
                        // Checking the level first skips building the message string when error
                        // logging is off.
                        if (Log.isEnabled(LogLevel.ERROR)) {
                            Log.error(this, "No possible destination for: $paymentMethod", null)
                        }
                        OperationError.unknown()
                    }
                }

                // PayPal is routed only through LogPay, so a Stripe user choosing PayPal falls
                // into the error branch below.
                PaymentProcessor.PaymentMethod.Paypal -> when (bootstrapState.data.user.provider) {
                    ApiProvider.Type.LOGPAY -> resolveLogPayAccount(paymentMethod)
                    ApiProvider.Type.STRIPE,
                    ApiProvider.Type.NONE,
                    -> {
                        if (Log.isEnabled(LogLevel.ERROR)) {
                            Log.error(this, "No possible destination for: $paymentMethod", null)
                        }
                        OperationError.unknown()
                    }
                }

                PaymentProcessor.PaymentMethod.Sepa -> when (bootstrapState.data.user.provider) {
                    // Unlike the StripeDestination object, a new SepaDestination is built on each
                    // call.
                    ApiProvider.Type.STRIPE -> success(SepaDestination())
                    ApiProvider.Type.LOGPAY -> resolveLogPayAccount(paymentMethod)
                    ApiProvider.Type.NONE -> {
                        if (Log.isEnabled(LogLevel.ERROR)) {
                            Log.error(this, "No possible destination for: $paymentMethod", null)
                        }
                        OperationError.unknown()
                    }
                }
            }
        }
    }

    /**
     * Only reached when the user's provider is LOGPAY, whatever the payment method is.
     */
    private suspend fun resolveLogPayAccount(
        paymentMethod: PaymentProcessor.PaymentMethod,
    ): ActionResult<DestinationKind, OperationError> {
        // Users with an existing LogPay account get the option destination, all others the method destination
        val destination: ActionResult<DestinationKind, Unit> = when (val result = userHasLogPayAccountAction.execute()) {
            is ActionResult.Failure -> result
            is ActionResult.Success -> ActionResult.Success(
                when (result.value) {
                    // Whether the account exists picks between the two mappers for the same
                    // method; the check's failure skips both.
                    true -> PaymentMethodMappers.toOption(paymentMethod)
                    false -> PaymentMethodMappers.toMethod(paymentMethod)
                },
            )
        }

        // Any failure from the account check is replaced by AccountCheckFailed, so its original
        // value is dropped; a success is returned unchanged.
        return when (destination) {
            is ActionResult.Failure -> ActionResult.Failure(OperationError.AccountCheckFailed)
            is ActionResult.Success -> destination
        }
    }
}
