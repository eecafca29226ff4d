/*
 * Holds one PayPal account's id and its display name for the list screen.
 */
package payment.paypal

data class PaypalItem(
    val id: String,
    val name: String,
)
