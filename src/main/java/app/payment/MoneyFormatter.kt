/*
 * Formats a Money value as a currency string for the given locale and wraps it in an ErrorMessage,
 * either alone or inside the payment-method label resource.
 */
package app.payment

import message.ErrorMessage
import payments.Money
import resources.R as Res
import java.text.NumberFormat
import java.util.Currency
import java.util.Locale

class MoneyFormatter(private val locale: Locale) : FormatMoneyAction {

    /**
     * Divides the stored amount by the divisor registered for its currency, so 1250 with divisor
     * 100 gives 12.5, and throws IllegalArgumentException for a currency with no divisor.
     */
    private fun getMajorUnitAmount(money: Money) =
        CurrencyDivisors.divisors[money.currency]
            ?.let { money.amount.toDouble() / it }
            ?: throw IllegalArgumentException("Unsupported currency: ${money.currency}")

    private fun getCurrencyFormat(currencyCode: String): NumberFormat {
        val currency = Currency.getInstance(currencyCode)
        return NumberFormat.getCurrencyInstance(locale).apply {
            this.currency = currency
            // Sets the minimum fraction digits to the currency's default, so 12.5 in EUR prints
            // two decimals.
            minimumFractionDigits = currency.defaultFractionDigits
        }
    }

    override fun format(money: Money, withLabel: Boolean): ErrorMessage =
        with(getMajorUnitAmount(money)) {
            val formattedPrice = getCurrencyFormat(money.currency).format(this)
            if (withLabel) ErrorMessage.of(Res.string.overlay_paymentmethod_label, formattedPrice)
            else ErrorMessage.of(formattedPrice)
        }
}
