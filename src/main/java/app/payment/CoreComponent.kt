package app.payment

/**
 * The payment objects that the app's components take from the core.
 */
interface CoreComponent {

    fun paymentProcessor(): PaymentProcessor

    fun selector(): Selector

    fun provider(): Provider

    fun paymentConfig(): PaymentConfig

    fun paymentMethodFormatter(): PaymentMethodFormatterContract

    fun formatMoneyAction(): FormatMoneyAction
}
