package payment.paypal

internal sealed interface PaypalListUiState {
    val isLoading: Boolean

    // Only an empty state that has finished loading counts as empty.
    val isEmpty: Boolean
        get() = this is Empty && !isLoading

    /**
     * Empty with isLoading true is a busy placeholder, not a confirmed empty list.
     */
    data class Empty(override val isLoading: Boolean) : PaypalListUiState

    data class Ready(
        override val isLoading: Boolean,
        val paypalList: List<PaypalItem>,
    ) : PaypalListUiState
}
