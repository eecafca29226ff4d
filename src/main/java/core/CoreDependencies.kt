package core

import app.payment.Provider

/** What the payment method screens take from the app's core; the app sets [current] at its start. */
interface CoreDependencies {

    fun streamPaymentMethodsAction(): Provider

    companion object {
        lateinit var current: CoreDependencies

        fun get(): CoreDependencies = current
    }
}
