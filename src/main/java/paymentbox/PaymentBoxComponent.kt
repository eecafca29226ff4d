/*
 * Its builder needs both the payment dependencies and a PaymentBoxBuilder instance before build
 * returns the payment box. That instance also serves as the component's module.
 */
package paymentbox

import dagger.Component
import dependencies.PaymentDependencies

/**
 * The payment box of one purchase; [PaymentBoxFactory.create] builds it.
 */
@Component(dependencies = [PaymentDependencies::class], modules = [PaymentBoxBuilder::class])
interface PaymentBoxComponent {

    fun paymentBox(): PaymentBox

    @Component.Builder
    interface Builder {

        fun dependencies(dependencies: PaymentDependencies): Builder

        fun paymentBoxBuilder(paymentBoxBuilder: PaymentBoxBuilder): Builder

        fun build(): PaymentBoxComponent
    }
}
