package paymentbox

import kotlinx.coroutines.flow.StateFlow
import paymentinfo.PaymentMethodInfo

/**
 * The payment methods offered for one purchase, and the one the user has chosen.
 */
interface PaymentBox {

    val state: StateFlow<PaymentBoxState>

    /** Chooses a method; only allowed while the state is [PaymentBoxState.Ready]. */
    fun select(paymentMethodInfo: PaymentMethodInfo)
}
