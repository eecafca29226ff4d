package app.payment

/** What the payment method screens take from the app; the app sets [current] at its start. */
interface AppDependencies {

    fun addPaymentMethodScreenAction(): PaymentProcessor

    companion object {
        lateinit var current: AppDependencies

        fun instance(): AppDependencies = current
    }
}
