package welsavik

import java.time.Instant
import message.ErrorMessage

sealed class PersonalDiscountsState {
    data object Initial : PersonalDiscountsState()

    /** The first load failed. */
    data object Failed : PersonalDiscountsState()

    data class Loaded(
        val discounts: List<DiscountItem>,
        val selectedDiscount: DiscountItem?,
        val isProcessing: Boolean,
    ) : PersonalDiscountsState()
}

/** A personal discount on offer, with its texts ready to show. */
data class DiscountItem(
    val id: String,
    val title: String,
    val description: ErrorMessage,
    val price: ErrorMessage,
    val expiresAt: Instant?,
    val expiryText: ErrorMessage?,
    val isExpiryRelativeToCreation: Boolean,
)

/** The screen's state: loading, a failed load, or the discounts with the selection and whether buying is possible. */
sealed class BuyCreditsUiState {
    data object Loading : BuyCreditsUiState()

    data object Error : BuyCreditsUiState()

    data class Content(
        val discounts: List<DiscountItem>,
        val selectedDiscount: DiscountItem?,
        val isBuyEnabled: Boolean,
        val isProcessing: Boolean,
    ) : BuyCreditsUiState()
}

fun PersonalDiscountsState.toBuyCreditsUiState(): BuyCreditsUiState = when (this) {
    PersonalDiscountsState.Initial -> BuyCreditsUiState.Loading
    PersonalDiscountsState.Failed -> BuyCreditsUiState.Error
    is PersonalDiscountsState.Loaded ->
        BuyCreditsUiState.Content(discounts, selectedDiscount, selectedDiscount != null && !isProcessing, isProcessing)
}

data object BackEvent

data object CloseEvent
