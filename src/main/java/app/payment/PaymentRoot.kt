package app.payment

import javax.inject.Provider
import payment.paypal.PaypalDependencies

/** What the payment screens are built from; the app sets each at its start. */
object PaymentRoot {

    lateinit var paypal: Provider<PaypalDependencies>
}
