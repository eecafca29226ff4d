/*
 * Drives the payment method picker state for one purchase. On creation it launches a coroutine
 * that fetches the allowed method types and combines them with the stream of tenant payment
 * methods. It drops the methods that are not allowed, picks one to preselect, and publishes the
 * result to state. select later swaps only the selected item while in Ready. Each method is turned
 * into a PaymentMethodInfo through the injected formatter.
 */
package paymentbox

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.combine
import flowutils.FlowConverter
import flowutils.StateFlowFactory
import payment.FindPreferredPaymentMethodAction
import app.payment.ItemFetcher
import app.payment.PaymentMethodFormatterContract
import app.payment.Provider
import paymentinfo.PaymentMethodInfo
import payments.ItemType
import payments.PaymentMethod

internal class PaymentBoxManager(
    scope: CoroutineScope,
    purchaseType: ItemType,
    chargeable: Boolean,
    streamPaymentMethodsAction: Provider,
    findPreferredPaymentMethodAction: FindPreferredPaymentMethodAction,
    getPaymentMethodTypesAction: ItemFetcher,
    private val formatPaymentMethodAction: PaymentMethodFormatterContract,
) : PaymentBox {

    /**
     * Starts as Loading until the first combined emission, and select reads and writes this same
     * flow.
     */
    override val state: MutableStateFlow<PaymentBoxState> = StateFlowFactory.create(
        PaymentBoxState.Loading,
        scope,
        "PaymentBoxManager",
    )

    init {
        scope.launch {
            // Emits a single Unit, so the allowed types are fetched once per collection and are
            // not refreshed afterwards.
            val tickerFlow = flowOf(Unit)

            // Fetches the payment method types allowed for the purchase type on every tick
            val paymentMethodTypes = object : Flow<Set<Any?>> {
                override suspend fun collect(collector: FlowCollector<Set<Any?>>) {
                    tickerFlow.collect(object : FlowCollector<Unit> {
                        override suspend fun emit(value: Unit) {
                            collector.emit(getPaymentMethodTypesAction.fetchByType(purchaseType))
                        }
                    })
                }
            }

            // Keeps the allowed payment methods and pairs them with the one to preselect
            val paymentMethodTypesForItem = combine(
                paymentMethodTypes,
                FlowConverter.asFlow(streamPaymentMethodsAction()),
            ) { allowedPaymentMethodTypes, tenantPaymentMethods ->
                val nonExcluded = tenantPaymentMethods.filter { it.type in allowedPaymentMethodTypes }
                // If no preferred method is found, firstOrNull() on the filtered list supplies the default,
                // which may still be null.
                nonExcluded to
                    (findPreferredPaymentMethodAction(nonExcluded) ?: nonExcluded.firstOrNull())
            }

            // Runs for each new pair from combine. The labelled return only ends handling of that
            // pair, so a later tenant list emission updates state again.
            paymentMethodTypesForItem.collect a@{ (nonExcluded, default) ->
                if (nonExcluded.isEmpty() && chargeable) {
                    state.value = PaymentBoxState.NoPaymentMethodsAvailable
                    return@a
                }

                if (!chargeable) {
                    state.value = PaymentBoxState.NotChargeable
                    return@a
                }

                // Example: with allowed types {CARD}, tenant methods [A(CARD), B(PAYPAL)] and no
                // preferred match, nonExcluded is [A] and default is A, so Ready lists A and
                // selects it.
                if (default != null) {
                    state.value = PaymentBoxState.Ready(
                        items = nonExcluded.mapToInfos(),
                        selectedItem = default.toInfo(),
                    )
                } else {
                    state.value = PaymentBoxState.Ready(
                        items = nonExcluded.mapToInfos(),
                        selectedItem = nonExcluded.first().toInfo(),
                    )
                }
            }
        }
    }

    override fun select(paymentMethodInfo: PaymentMethodInfo) {
        // Selection is only valid once Ready; in Loading or any other state it throws
        // IllegalStateException.
        when (val s = state.value) {
            is PaymentBoxState.Ready -> {
                // copy keeps the item list unchanged, and the chosen info is not checked against
                // that list.
                state.value = s.copy(selectedItem = paymentMethodInfo)
            }

            else -> throw IllegalStateException("Unexpected state $s")
        }
    }

    private fun List<PaymentMethod>.mapToInfos(): List<PaymentMethodInfo> {
        return map { it.toInfo() }
    }

    /**
     * Pairs the raw method with its formatted text from the injected formatter.
     */
    private fun PaymentMethod.toInfo(): PaymentMethodInfo {
        return PaymentMethodInfo(this, formatPaymentMethodAction(this))
    }
}
