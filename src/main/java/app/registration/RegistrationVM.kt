/*
 * Joins four delegates into one registration view model through interface delegation. The
 * delegates and this class share the state store, the event buffer and the scope. events and state
 * hand out the buffer and store as they are, and the filtered flows each pick one event type from
 * the buffer. Cache events get their text replaced by the detailed formatting of their payment
 * method, and clearing the view model cancels the shared scope.
 */
package app.registration

import app.payment.PaymentMethodFormatterContract
import app.payment.PaymentMethodFormatterContract.FormatStyle
import delegate.CacheDelegate
import delegate.DataDelegate
import delegate.ServiceDelegate
import delegate.SessionDelegate
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.map

/**
 * The registration's view model: the events of its four delegates, which share its [store],
 * [buffer] and [scope], and the registration state.
 */
class RegistrationVM(
    serviceDelegate: ServiceDelegate,
    sessionDelegate: SessionDelegate,
    private val cacheDelegate: CacheDelegate,
    dataDelegate: DataDelegate,
    private val paymentMethodFormatter: PaymentMethodFormatterContract,
    private val scope: CoroutineScope,
    private val store: MutableStateFlow<RegistrationState>,
    private val buffer: MutableSharedFlow<RegistrationEvent>,
) : RegistrationViewModel(),
    ServiceDelegate by serviceDelegate,
    SessionDelegate by sessionDelegate,
    CacheDelegate by cacheDelegate,
    DataDelegate by dataDelegate {

    override fun events(): Flow<RegistrationEvent> = buffer

    override fun state(): StateFlow<RegistrationState> = store

    /** The chosen payment method with its detailed text. */
    override fun cacheEvents(): Flow<RegistrationEvent.Cache> = cacheDelegate.cacheEvents()
        .map { it.copy(text = paymentMethodFormatter.format(it.paymentMethod, FormatStyle.DETAILED)) }

    /**
     * Each filtered flow collects the same shared buffer on its own, so every event reaches every
     * one of them.
     */
    override fun errorEvents(): Flow<RegistrationEvent.Error> = buffer.filterIsInstance()

    override fun loadingEvents(): Flow<RegistrationEvent.Loading> = buffer.filterIsInstance()

    override fun navigationEvents(): Flow<RegistrationEvent.Navigation> = buffer.filterIsInstance()

    override fun onCleared() {
        // This cancels the scope that the delegates share, so their work ends with the view model.
        scope.cancel()
    }
}
