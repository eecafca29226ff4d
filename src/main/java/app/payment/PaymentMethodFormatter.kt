/*
 * Turns a payment method into an ErrorMessage used as display text, either literal text or a
 * string resource. format picks the branch by subtype. Credit cards get the detailed layout only
 * in DETAILED style and otherwise show their raw description. toCardDisplay splits the description
 * into a name and a number and adds a zero-padded month and a two-digit year.
 */
package app.payment

import formats.CardFormats
import message.ErrorMessage
import payments.PaymentMethod
import resources.PaymentMethodStrings

class PaymentMethodFormatter : PaymentMethodFormatterContract {
    override fun format(
        paymentMethod: PaymentMethod,
        formatStyle: PaymentMethodFormatterContract.FormatStyle,
    ): ErrorMessage = when (paymentMethod) {
        is PaymentMethod.WalletMethod -> ErrorMessage.ofText(paymentMethod.text)
        is PaymentMethod.PaypalEntity -> ErrorMessage.ofText(paymentMethod.text)
        PaymentMethod.GooglePayMethod -> ErrorMessage.ofResource(PaymentMethodStrings.googlePay)
        PaymentMethod.SepaMethod -> ErrorMessage.ofResource(PaymentMethodStrings.sepa)
        PaymentMethod.PaypalMethod -> ErrorMessage.ofResource(PaymentMethodStrings.paypal)
        is PaymentMethod.CreditCardMethod -> {
            if (formatStyle == PaymentMethodFormatterContract.FormatStyle.DETAILED) {
                toCardDisplay(paymentMethod)
            } else {
                ErrorMessage.ofText(paymentMethod.description)
            }
        }
    }

    private fun toCardDisplay(paymentMethod: PaymentMethod.CreditCardMethod): ErrorMessage {
        // Parentheses are removed before splitting, so "Visa (*1234)" becomes "Visa *1234", splits
        // into "Visa " and "1234", and trims to "Visa" and "1234".
        val separator = "*"
        val parts = paymentMethod.description
            .replace("(", "")
            .replace(")", "")
            .split(separator)
        val itemName = parts[0].trim()
        // A description without a separator gives an empty number rather than an index error.
        val itemNumber = if (parts.size > 1) {
            parts[1].trim()
        } else {
            ""
        }
        return ErrorMessage.ofResource(
            CardFormats.cardDetails,
            itemName,
            itemNumber,
            paymentMethod.expiry.monthValue.padTwoDigit(),
            (paymentMethod.expiry.year % 100).padTwoDigit()
        )
    }

    /**
     * Adds a leading zero below ten, so 3 becomes "03" and 12 stays "12".
     */
    private fun Int.padTwoDigit() = if (this < 10) "0$this" else toString()
}
