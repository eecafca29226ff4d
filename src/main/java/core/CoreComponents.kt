package core

import app.payment.CoreComponent
import app.payment.PaymentCoreComponent

/** The app's core component, which its start sets as [PaymentCoreComponent.instance]. */
fun coreComponent(): CoreComponent = PaymentCoreComponent.instance
