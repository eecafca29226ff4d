package app.credits

import androidx.lifecycle.ViewModel
import com.dormeria.lib.api.v1.models.ApiOfferedCreditPackage
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import message.ErrorMessage
import payments.PaymentMethod

/**
 * What the buy-credits screen reads and calls. The screen's names ([uiState], [selectPackage],
 * [onBuyClicked]) lead to the view model's.
 */
abstract class BuyCreditsViewModel : ViewModel() {

    abstract val screenState: StateFlow<BuyCreditsState>

    /** The purchase-succeeded message of each purchase that succeeded. */
    abstract val purchaseEvents: Flow<ErrorMessage>

    /** The message of each error. */
    abstract val successEvents: Flow<ErrorMessage>

    abstract fun applySelection(newSelection: ApiOfferedCreditPackage)

    abstract fun startPurchase(paymentMethod: PaymentMethod)

    /** How many credits the purchase would buy. */
    abstract fun creditsCount(): Int

    /** The name of the credits, for [creditsCount] of them. */
    abstract fun creditNameForCount(): ErrorMessage

    val uiState: StateFlow<BuyCreditsState> get() = screenState

    fun selectPackage(offeredCreditPackage: ApiOfferedCreditPackage) = applySelection(offeredCreditPackage)

    fun onBuyClicked(request: PaymentMethod) = startPurchase(request)
}
