/*
 * Turns the credit-purchase ui state into the screen's view state and offers a one-time check of
 * the current state. toViewState maps each ui state to a screen state and formats every money
 * amount with the given formatter. For a loaded state, mapPackages builds one row per offered
 * package and marks the selected one by equality. observeState reads only the flow's current value
 * and does not subscribe, so it runs its block at most once.
 */
package app.credits

import com.dormeria.lib.api.v1.models.ApiOfferedCreditPackage
import kotlinx.coroutines.flow.StateFlow
import payments.Money
import app.payment.FormatMoneyAction as FormatMoney
import message.ErrorMessage

internal object BuyCreditsStateMapper {

    fun toViewState(
        state: BuyCreditsUiState,
        formatMoney: FormatMoney,
    ): BuyCreditsState {
        return mapState(state, formatMoney)
    }

    fun observeState(flow: StateFlow<BuyCreditsUiState>, block: (BuyCreditsUiState.Loaded) -> Unit) {
        notifyState(flow, block)
    }

    private fun mapState(
        state: BuyCreditsUiState,
        formatMoney: FormatMoney,
    ): BuyCreditsState =
        when (state) {
            BuyCreditsUiState.Loading -> BuyCreditsState.Loading
            BuyCreditsUiState.Error -> BuyCreditsState.Error
            // Empty has no screen of its own and is shown as the error screen.
            BuyCreditsUiState.Empty -> BuyCreditsState.Error
            is BuyCreditsUiState.Loaded -> {
                // Both flags come from one field. When the minimum option is the selected one,
                // isEnabled is true and hasNotBeenEdited is false, and the reverse holds
                // otherwise, so the two flags never match.
                val isEnabled : Boolean = state.minimumOptionEqualsSelectedOption
                val hasNotBeenEdited : Boolean = state.minimumOptionEqualsSelectedOption.not()
                // Arguments are positional, so their order must match the Content constructor. The
                // headline amount is the selected payment option's credits, formatted as money.
                BuyCreditsState.Content(
                    hasNotBeenEdited,
                    formatMoney.format(
                        Money(
                            state.buyShiCoinPaymentOption.credits.amount,
                            state.buyShiCoinPaymentOption.credits.currencyCode,
                        )
                    ),
                    mapPackages(state.buyShiCoinOptions, state.buyShiCoinPaymentOption, formatMoney),
                    isEnabled,
                )
            }
        }

    private fun mapPackages(
        packages: List<ApiOfferedCreditPackage>,
        selectedPackage: ApiOfferedCreditPackage,
        formatMoney: FormatMoney,
    ): List<BuyCreditsState.Content.Package> {
        return packages
            .map { offeredCreditPackage: ApiOfferedCreditPackage ->
                val isSelected : Boolean = offeredCreditPackage == selectedPackage
                val priceString = formatMoney.format(Money(offeredCreditPackage.totalPrice.amount, offeredCreditPackage.totalPrice.currencyCode))
                val creditsString =
                    ErrorMessage.fromResource(
                        R.string.credits_amount_format,
                        formatMoney.format(Money(offeredCreditPackage.credits.amount, offeredCreditPackage.credits.currencyCode)),
                    )
                val label = ErrorMessage.fromResource(R.string.credits_package_selected, ErrorMessage.fromString("%s %s", priceString, creditsString))
                // The selected row's sublabel wraps the same price and credits text in the
                // selected-package resource, and every other row gets the plain "%s %s" pair.
                val sublabel =
                    if (isSelected) label
                    else ErrorMessage.fromString("%s %s", priceString, creditsString)
                BuyCreditsState.Content.Package(
                    isSelected = isSelected,
                    priceString = priceString,
                    creditsString = creditsString,
                    sublabel = sublabel,
                    onClick = BuyCreditsEvent.SelectPackage(offeredCreditPackage),
                )
            }
    }

    private fun notifyState(flow: StateFlow<BuyCreditsUiState>, block: (BuyCreditsUiState.Loaded) -> Unit) {
        // Only the value at call time is checked, and later emissions are never seen.
        val state = flow.value
        if (state is BuyCreditsUiState.Loaded) {
            block(state)
        } else {
            // Any state other than Loaded, Loading included, throws IllegalStateException, so this
            // must only be called once the state has loaded.
            error("Unexpected state $flow}")
        }
    }
}
