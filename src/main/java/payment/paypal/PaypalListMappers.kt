/*
 * Turns the view model's PaypalListState into a PaypalListUiState and maps PaypalEntity records to
 * PaypalItem.
 */
package payment.paypal

import payments.PaymentMethod

/**
 * Any state with work under way maps to Empty(isLoading = true), which hides the list. For
 * example, Idle(emptyList()) gives Empty(false), whose isEmpty is true.
 */
internal fun PaypalListState.toUiState(): PaypalListUiState = when (this) {
    PaypalListState.Initial -> PaypalListUiState.Empty(isLoading = true)

    PaypalListState.LoadingItems -> PaypalListUiState.Empty(isLoading = true)

    PaypalListState.LoadingItemsFailed -> PaypalListUiState.Empty(isLoading = false)

    is PaypalListState.Loaded.Idle -> if (items.isEmpty()) {
        PaypalListUiState.Empty(isLoading = false)
    } else {
        PaypalListUiState.Ready(
            isLoading = false,
            paypalList = items,
        )
    }

    is PaypalListState.Loaded.Deleting -> PaypalListUiState.Empty(isLoading = true)

    is PaypalListState.Loaded.GettingAddScreen -> PaypalListUiState.Empty(isLoading = true)
}

internal fun PaymentMethod.PaypalEntity.toPaypalItem(): PaypalItem {
    return PaypalItem(
        id = id,
        name = name,
    )
}
