package app.payment

/** The payment formatting that the ride-status screen shows the ride's price and method with. */
interface RideStatusPayments {
    fun formatMoneyAction(): FormatMoneyAction

    fun paymentMethodFormatter(): PaymentMethodFormatterContract

    companion object {
        /** Over the app's payment objects, which the app's start makes. */
        fun create(): RideStatusPayments = object : RideStatusPayments {
            override fun formatMoneyAction(): FormatMoneyAction = PaymentCoreComponent.instance.formatMoneyAction()

            override fun paymentMethodFormatter(): PaymentMethodFormatterContract =
                PaymentCoreComponent.instance.paymentMethodFormatter()
        }
    }
}
