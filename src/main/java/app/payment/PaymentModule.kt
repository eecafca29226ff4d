package app.payment

import api.IokiService

/** What the buy-credits screen is built from; the app sets [current] at its start. */
interface PaymentModule {

    fun iokiService(): IokiService

    fun purchaseServiceCreditsAction(): RangeFetcher

    companion object {
        lateinit var current: PaymentModule

        fun get(): PaymentModule = current
    }
}
