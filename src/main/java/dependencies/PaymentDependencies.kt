package dependencies

import app.payment.ItemFetcher
import app.payment.PaymentCoreComponent
import app.payment.PaymentMethodFormatterContract
import app.payment.PaymentMethodSelector
import app.payment.Provider

/**
 * What the payment box and the payment screen take from the app's payment objects.
 */
interface PaymentDependencies {

    fun provider(): Provider

    fun findPreferredPaymentMethodAction(): PaymentMethodSelector

    fun itemFetcher(): ItemFetcher

    fun paymentMethodFormatter(): PaymentMethodFormatterContract

    fun dataSource(): DataSource

    companion object {

        fun get(): PaymentDependencies = PaymentCoreComponent.instance
    }
}
