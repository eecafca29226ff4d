package paymentinfo

import message.ErrorMessage
import payments.PaymentMethod

/**
 * A payment method with the text it is shown with.
 */
data class PaymentMethodInfo(val paymentMethod: PaymentMethod, val text: ErrorMessage)
