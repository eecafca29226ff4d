package app.payment

import message.ErrorMessage
import payments.Money

/**
 * Formats money for display, optionally inside the payment method label.
 */
interface FormatMoneyAction {

    fun format(money: Money, withLabel: Boolean = false): ErrorMessage

    operator fun invoke(money: Money): ErrorMessage = format(money)
}
