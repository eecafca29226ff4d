/*
 * Lists the states the payment box can publish; only Ready carries the method list and the current
 * selection.
 */
package paymentbox

import paymentinfo.PaymentMethodInfo

sealed interface PaymentBoxState {

    data class Ready(
        val items: List<PaymentMethodInfo>,
        val selectedItem: PaymentMethodInfo,
    ) : PaymentBoxState

    data object Loading : PaymentBoxState

    data object NoPaymentMethodsAvailable : PaymentBoxState

    data object NotChargeable : PaymentBoxState
}
