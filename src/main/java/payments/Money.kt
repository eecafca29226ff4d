package payments

/**
 * An amount in the currency's minor units (1250 EUR is 12.50 €), with the ISO 4217 currency code.
 */
data class Money(val amount: Int, val currency: String)
