/*
 * Turns failed payments into list rows: a row keeps the id, shows the creation time as a medium
 * date in the time provider's current zone, and shows the amount as formatted money. toListItems
 * maps a whole list through the one formatter.
 */
package app.failedpayment

import app.payment.FormatMoneyAction
import app.time.DateFormatter
import app.time.TimeProvider
import failedpaymentactions.FailedPaymentItem
import message.ErrorMessage

/** One row of the failed-payment list: when the payment failed and its amount. */
data class FailedPaymentListItem(val id: String, val date: ErrorMessage, val amount: ErrorMessage)

class FailedPaymentListItemFormatter(
    private val formatMoneyAction: FormatMoneyAction,
    private val dateFormatter: DateFormatter,
    private val timeProvider: TimeProvider,
) {

    fun format(item: FailedPaymentItem) = FailedPaymentListItem(
        id = item.id,
        date = ErrorMessage.fromText(
            dateFormatter.format(item.createdAt, timeProvider.timeZone(), DateFormatter.Style.DATE_MEDIUM).toString(),
        ),
        amount = formatMoneyAction.format(item.amount),
    )
}

/**
 * Keeps order and size; an empty list gives an empty list.
 */
internal fun List<FailedPaymentItem>.toListItems(formatter: FailedPaymentListItemFormatter) = map(formatter::format)
