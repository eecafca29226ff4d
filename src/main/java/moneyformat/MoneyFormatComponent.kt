package moneyformat

import app.payment.FormatMoneyAction
import app.payment.MoneyFormatter
import java.util.Locale

/** Gives the screens their money formatter. */
interface MoneyFormatComponent {

    fun formatMoneyAction(): FormatMoneyAction

    companion object {
        /** Formats in the device's language. */
        fun get(): MoneyFormatComponent = object : MoneyFormatComponent {
            override fun formatMoneyAction(): FormatMoneyAction = MoneyFormatter(Locale.getDefault())
        }
    }
}
