package payment.paypal

import androidx.lifecycle.ViewModel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import message.ErrorMessage
import paymentsetup.DestinationKind

/**
 * What the PayPal list screen reads and calls. The screen's names lead to the view model's; undo
 * loads the list again, since a failed change has already put the list back.
 */
internal abstract class StateViewModel : ViewModel() {

    abstract val uiState: StateFlow<PaypalListUiState>

    /** The screen to add a PayPal account on. */
    abstract val addResults: Flow<DestinationKind>

    /** The message of each load, add or delete that failed. */
    abstract val deleteResults: Flow<ErrorMessage>

    abstract fun addPaypalItem()

    abstract fun deletePaypalItem(id: String)

    abstract fun onRetryLoad()

    fun uiState(): StateFlow<PaypalListUiState> = uiState

    fun addPaypal() = addPaypalItem()

    fun deletePaypal(id: String) = deletePaypalItem(id)

    fun errors(): Flow<ErrorMessage> = deleteResults

    fun destinations(): Flow<DestinationKind> = addResults

    fun undoDelete() = onRetryLoad()
}

internal data class AddPaypalRequest(val screen: DestinationKind)

internal data class DeletePaypalRequest(val error: ErrorMessage)

internal object DefaultPaypalId {
    val deleteErrorMessage = R.string.paypal_delete_error
    val loadErrorMessage = R.string.payment_methods_load_error
}
