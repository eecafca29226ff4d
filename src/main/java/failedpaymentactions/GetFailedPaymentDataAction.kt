/*
 * Fetches the user's failed payments and copies the service's answer into app types. The total and
 * each item's amount become Money built from their amount and currency code, and each item keeps
 * its id and creation time. A connectivity failure maps to the connectivity outcome and any other
 * failure to the unknown one.
 */
package failedpaymentactions

import api.IokiService
import errors.OperationError
import payments.Money
import result.ActionResult
import result.success
import results.VoucherResult
import java.time.Instant

/** A payment that failed and is still owed. */
data class FailedPaymentItem(val id: String, val amount: Money, val createdAt: Instant)

/** Loads the user's failed payments and the sum owed for them. */
class GetFailedPaymentDataAction(private val iokiService: IokiService) {

    data class Data(val totalAmount: Money, val items: List<FailedPaymentItem>)

    suspend fun execute(): ActionResult<Data, OperationError> =
        when (val result = iokiService.getFailedPayments()) {
            is VoucherResult.Success -> with(result.value) {
                // Each amount is rebuilt as a new Money from its amount and currency code instead
                // of being passed through.
                success(
                    Data(
                        Money(totalAmount.amount, totalAmount.currencyCode),
                        items.map { FailedPaymentItem(it.id, Money(it.amount.amount, it.amount.currencyCode), it.createdAt) },
                    ),
                )
            }
            is VoucherResult.Failure.ConnectivityError -> OperationError.Outcome.connectivityError()
            is VoucherResult.Failure -> OperationError.unknown()
        }
}
