package paymentdata

import com.dormeria.lib.api.v1.models.ApiPaymentMethodRequest
import com.dormeria.lib.api.v1.models.ApiPaymentMethodResponse
import payments.PaymentMethod
import payments.PaymentMethod.PaymentMethodKind
import java.time.YearMonth

/**
 * Maps payment methods to and from the backend's form, where each has a type name and, when
 * stored, an id.
 */
object PaymentMethodMapper {

    private const val CARD = "card"
    private const val SEPA_DEBIT = "sepa_debit"
    private const val PAYPAL = "paypal"
    private const val GOOGLE_PAY = "google_pay"

    fun map(paymentMethod: PaymentMethod): ApiPaymentMethodRequest = when (paymentMethod) {
        is PaymentMethod.WalletMethod -> ApiPaymentMethodRequest(paymentMethod.type.name.lowercase(), null)
        is PaymentMethod.PaypalEntity -> ApiPaymentMethodRequest(PAYPAL, paymentMethod.id)
        PaymentMethod.GooglePayMethod -> ApiPaymentMethodRequest(GOOGLE_PAY, null)
        PaymentMethod.SepaMethod -> ApiPaymentMethodRequest(SEPA_DEBIT, null)
        PaymentMethod.PaypalMethod -> ApiPaymentMethodRequest(PAYPAL, null)
        is PaymentMethod.CreditCardMethod -> ApiPaymentMethodRequest(CARD, paymentMethod.id)
    }

    /**
     * Returns null for a type this app does not know, and for a card without its id or expiry.
     */
    fun fromResponse(response: ApiPaymentMethodResponse): PaymentMethod? = when (response.paymentMethodType) {
        CARD -> {
            val month = response.expirationMonth
            val year = response.expirationYear
            if (response.id != null && month != null && year != null) {
                PaymentMethod.CreditCardMethod(response.id, response.description.orEmpty(), YearMonth.of(year, month))
            } else {
                null
            }
        }
        SEPA_DEBIT -> PaymentMethod.SepaMethod
        GOOGLE_PAY -> PaymentMethod.GooglePayMethod
        PAYPAL -> response.id?.let { PaymentMethod.PaypalEntity(it, response.description.orEmpty()) }
            ?: PaymentMethod.PaypalMethod
        else -> PaymentMethodKind.entries
            .firstOrNull { it.name.lowercase() == response.paymentMethodType }
            ?.let { PaymentMethod.WalletMethod(response.description ?: it.name.lowercase(), it) }
    }
}

fun PaymentMethod.toApiPaymentMethodRequest(): ApiPaymentMethodRequest = PaymentMethodMapper.map(this)

/**
 * The type name sent with a payment that may carry a PayPal nonce.
 */
fun PaymentMethod.mapToPaypalPaymentType(): String = PaymentMethodMapper.map(this).paymentMethodType
