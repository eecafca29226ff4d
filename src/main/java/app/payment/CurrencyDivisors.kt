package app.payment

import java.util.Currency

/**
 * The number of minor units in one major unit, by ISO 4217 code (100 for EUR, 1 for JPY), for
 * every currency that has minor units defined.
 */
object CurrencyDivisors {

    val divisors: Map<String, Int> = Currency.getAvailableCurrencies()
        .filter { it.defaultFractionDigits >= 0 }
        .associate { currency ->
            currency.currencyCode to (1..currency.defaultFractionDigits).fold(1) { divisor, _ -> divisor * 10 }
        }
}
