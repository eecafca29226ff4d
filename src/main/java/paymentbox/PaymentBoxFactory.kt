/*
 * Builds the payment box's dependency graph for one purchase type and chargeable flag, taking the
 * shared payment dependencies from PaymentDependencies.get().
 */
package paymentbox

import payment.PaymentDependencies
import payments.ItemType

public abstract class PaymentBoxFactory {

    public companion object {

        public fun create(
            purchaseType: ItemType,
            chargeable: Boolean,
        ): PaymentBoxComponent {
            // Every call builds a separate component, so each box gets its own module instance and
            // manager.
            return DaggerPaymentBoxComponent
                .builder()
                .dependencies(PaymentDependencies.get())
                .paymentBoxBuilder(
                    PaymentBoxBuilder(
                        purchaseType = purchaseType,
                        chargeable = chargeable,
                    ),
                )
                .build()
        }
    }
}
