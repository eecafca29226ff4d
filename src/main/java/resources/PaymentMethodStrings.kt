package resources

/**
 * The names of the payment methods that are shown without details.
 */
object PaymentMethodStrings {

    val googlePay: Int = R.string.paymentmethod_googlepay

    val sepa: Int = R.string.paymentmethod_sepa

    val paypal: Int = R.string.paymentmethod_paypal
}
