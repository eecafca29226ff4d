/*
 * Models the view model's list phases: not started, loading, failed, and three Loaded states that
 * each carry the current items, with Deleting also keeping oldItems.
 */
package payment.paypal

internal sealed class PaypalListState {
    data object Initial : PaypalListState()

    data object LoadingItems : PaypalListState()

    sealed class Loaded : PaypalListState() {
        data class Idle(val items: List<PaypalItem>) : Loaded()
        data class Deleting(
            val items: List<PaypalItem>,
            val oldItems: List<PaypalItem>,
        ) : Loaded()
        data class GettingAddScreen(val items: List<PaypalItem>) : Loaded()
    }

    data object LoadingItemsFailed : PaypalListState()
}
