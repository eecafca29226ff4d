package app.payment

import payments.PaymentMethod.PaymentMethodKind

/** Which kinds of payment method the app offers; all of them unless the app's start says otherwise. */
class PaymentConfig(val allowedKinds: Set<PaymentMethodKind> = PaymentMethodKind.entries.toSet())
