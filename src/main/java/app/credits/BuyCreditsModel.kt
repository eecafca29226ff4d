/*
 * Holds the state types of the buy-credits flow. BuyCreditsUiState holds the loaded packages and
 * the selection, and BuyCreditsState is what the screen draws; toViewState turns one into the
 * other with the money formatter. BuyCreditsEvent carries the screen's clicks back, and
 * CreditsEvent carries one-off outcomes. withStateOfType lets an update touch the state only while
 * it is Content, so a change made during Loading, Empty or Error is dropped.
 */
package app.credits

import app.payment.FormatMoneyAction
import com.dormeria.lib.api.v1.models.ApiOfferedCreditPackage
import kotlinx.coroutines.flow.MutableStateFlow
import message.ErrorMessage
import payments.PaymentMethod

/** The state of the credit packages on offer and the purchase. */
sealed class BuyCreditsUiState {
    data object Loading : BuyCreditsUiState()

    /** No package is on offer. */
    data object Empty : BuyCreditsUiState()

    data object Error : BuyCreditsUiState()

    /** Packages are on offer, ascending by credits; the first is the smallest one. */
    sealed class Loaded : BuyCreditsUiState() {
        abstract val minimumOptionEqualsSelectedOption: Boolean
        abstract val buyShiCoinPaymentOption: ApiOfferedCreditPackage
        abstract val buyShiCoinOptions: List<ApiOfferedCreditPackage>
    }

    data class Content(
        val packages: List<ApiOfferedCreditPackage>,
        val selectedPackage: ApiOfferedCreditPackage,
        val isPurchasing: Boolean,
    ) : Loaded() {
        /**
         * Compares with ==, so a package equal to the first one also counts. packages.first()
         * throws on an empty list, so Content needs at least one package.
         */
        override val minimumOptionEqualsSelectedOption get() = selectedPackage == packages.first()
        override val buyShiCoinPaymentOption get() = selectedPackage
        override val buyShiCoinOptions get() = packages
    }
}

/** What the buy-credits screen shows. */
sealed class BuyCreditsState {
    /**
     * Whether the top bar's action can be used: never while Loading, always on Error, and on
     * Content only while isEnabled holds.
     */
    abstract val isTopBarActionEnabled: Boolean

    data object Loading : BuyCreditsState() {
        override val isTopBarActionEnabled get() = false
    }

    data object Error : BuyCreditsState() {
        override val isTopBarActionEnabled get() = true
    }

    /**
     * selectedCredits and each package's strings are ErrorMessage values that the screen turns
     * into text with stringOf.
     */
    data class Content(
        val hasNotBeenEdited: Boolean,
        val selectedCredits: ErrorMessage,
        val packages: List<Package>,
        val isEnabled: Boolean,
    ) : BuyCreditsState() {
        override val isTopBarActionEnabled get() = isEnabled

        /**
         * onClick is the event that the screen sends when this row or its radio button is tapped.
         */
        data class Package(
            val isSelected: Boolean,
            val priceString: ErrorMessage,
            val creditsString: ErrorMessage,
            val sublabel: ErrorMessage,
            val onClick: BuyCreditsEvent,
        )
    }
}

typealias BuyCreditsViewState = BuyCreditsState

sealed class BuyCreditsEvent {
    data class SelectPackage(val offeredCreditPackage: ApiOfferedCreditPackage) : BuyCreditsEvent()
    data class BuyClicked(val request: PaymentMethod) : BuyCreditsEvent()
    data object Back : BuyCreditsEvent()
}

internal sealed class CreditsEvent {
    data object PurchaseSucceeded : CreditsEvent()
    data class ShowError(val message: ErrorMessage) : CreditsEvent()
}

internal object CreditsStrings {
    val noCreditPackages = R.string.credits_no_packages
    val purchaseSucceeded = R.string.credits_purchase_succeeded
    val creditNameOne = R.string.credits_name_one
    val creditNameOther = R.string.credits_name_other
}

/**
 * An extension so that a ui state can be mapped with a member-style call; BuyCreditsStateMapper
 * does the work.
 */
internal fun BuyCreditsUiState.toViewState(formatMoneyAction: FormatMoneyAction) =
    BuyCreditsStateMapper.toViewState(this, formatMoneyAction)

/** Runs [block] with the content, when packages are on offer; otherwise there is nothing to change. */
internal fun MutableStateFlow<BuyCreditsUiState>.withStateOfType(block: (BuyCreditsUiState.Content) -> Unit) {
    (value as? BuyCreditsUiState.Content)?.let(block)
}
