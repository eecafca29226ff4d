package screendata

import app.payment.FormatMoneyAction
import app.payment.PaymentMethodFormatterContract
import dependencies.DataSource
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import message.ErrorMessage
import paymentdata.PaymentData
import paymentinfo.PaymentMethodInfo
import payments.Money
import payments.PaymentMethod

/**
 * Turns payment data into the texts that the payment screen shows.
 */
class ScreenGateway(
    private val paymentData: PaymentData,
    private val formatMoneyAction: FormatMoneyAction,
    private val paymentMethodFormatter: PaymentMethodFormatterContract,
) {

    fun price(money: Money): ErrorMessage = formatMoneyAction.format(money, withLabel = true)

    /** The methods as texts, the preferred one first. */
    fun paymentMethodInfos(paymentMethods: List<PaymentMethod>): List<PaymentMethodInfo> {
        val preferred = paymentData.preferredPaymentMethod(paymentMethods)
        return paymentMethods.sortedByDescending { it == preferred }
            .map { PaymentMethodInfo(it, paymentMethodFormatter(it)) }
    }
}

/**
 * The payment screen's data: the data source's payment methods, as the gateway shows them.
 */
class ScreenRepository(
    private val dataSource: DataSource,
    private val gateway: ScreenGateway,
) {

    fun price(money: Money): ErrorMessage = gateway.price(money)

    fun paymentMethods(): Flow<List<PaymentMethodInfo>> =
        dataSource.paymentMethods().map(gateway::paymentMethodInfos)
}
