/*
 * Defines the PayPal list's add and confirm-delete events, and a composable that passes the state
 * and the event callback to the list content.
 */
package payment.paypal

import androidx.compose.runtime.Composable

internal sealed class PaypalListEvent {
    data object Add : PaypalListEvent()

    /** Asks to confirm deleting [item]. */
    data class ConfirmDelete(val item: PaypalItem) : PaypalListEvent()
}

@Composable
internal fun PaypalListScreen(uiState: PaypalListUiState, onEvent: (PaypalListEvent) -> Unit) {
    PaypalListContent(state = uiState, onEvent = onEvent)
}
