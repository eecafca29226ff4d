package app.payment

import message.ErrorMessage
import payments.PaymentMethod

/**
 * Gives the text shown for a payment method.
 */
interface PaymentMethodFormatterContract {

    fun format(paymentMethod: PaymentMethod, formatStyle: FormatStyle): ErrorMessage

    operator fun invoke(paymentMethod: PaymentMethod): ErrorMessage = format(paymentMethod, FormatStyle.SHORT)

    enum class FormatStyle {
        /** The method's name or description only. */
        SHORT,

        /** Cards also show their number and expiry. */
        DETAILED,
    }
}
