package welsavik

import androidx.lifecycle.ViewModel
import java.time.Instant
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import payments.PaymentMethod

/** What the personal-discounts screen reads and calls. */
abstract class TippingState : ViewModel() {

    abstract val uiState: StateFlow<BuyCreditsUiState>

    /** Which of the user's payment methods a discount can be bought with. */
    abstract val paymentMethods: (PaymentMethod) -> Boolean

    /** Emits when the purchase is done and the screen should close. */
    abstract val backEvents: Flow<Unit>

    abstract val closeEvents: Flow<Unit>

    abstract fun onPaymentMethodSelected(paymentMethod: PaymentMethod)

    abstract fun onDiscountSelected(discount: DiscountItem?)

    /** Loads the discounts again after a failed load. */
    abstract fun onRetry()

    abstract fun onCloseDiscountPicker()

    abstract fun onDateSelected(selectedDate: Instant)
}
