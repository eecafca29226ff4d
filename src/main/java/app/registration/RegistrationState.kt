package app.registration

import com.dormeria.lib.api.v1.models.ApiProvider
import message.ErrorMessage
import payments.PaymentMethod
import paymentsetup.DestinationKind

/** What the registration knows of the user and the provider. */
sealed class RegistrationState {

    data object Initial : RegistrationState()

    /** No bootstrap data could be loaded. */
    data object Unavailable : RegistrationState()

    data class Loaded(val userId: String?, val provider: ApiProvider.Type, val productIds: List<String>) : RegistrationState()
}

/** What the registration's delegates tell its screen. */
sealed interface RegistrationEvent {

    /** The state was loaded (the service delegate). */
    data class Registration(val state: RegistrationState) : RegistrationEvent

    /** The products that take rides now, and whether the user has a LogPay account (the session delegate). */
    data class Session(val servingProductIds: List<String>, val hasLogPayAccount: Boolean) : RegistrationEvent

    /** The payment method that the registration chose, and its text (the cache delegate). */
    data class Cache(val paymentMethod: PaymentMethod, val text: ErrorMessage) : RegistrationEvent

    /** Whether the registration is complete, and the user's tracking choice (the data delegate). */
    data class Data(val complete: Boolean, val trackingAccepted: Boolean?) : RegistrationEvent

    data class Error(val message: ErrorMessage) : RegistrationEvent

    data class Loading(val isLoading: Boolean) : RegistrationEvent

    data class Navigation(val destination: DestinationKind) : RegistrationEvent
}
