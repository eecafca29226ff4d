/*
 * Runs four registration loaders, each started as one coroutine when its delegate is constructed,
 * all sharing one event buffer and one state store. Each job waits until the buffer has a
 * collector, emits Loading(true), does its work, and then emits Loading(false). The service
 * delegate writes the loaded registration state into the store. The other three suspend until the
 * store leaves Initial, and they emit their session, payment-method or data event only when that
 * state is Loaded. Each events method filters the shared buffer down to its own event type. The
 * factories build the delegates from injected providers.
 */
package delegate

import app.payment.PaymentMethodFormatterContract
import app.payment.PaymentProcessor
import app.payment.Selector
import app.registration.RegistrationEvent
import app.registration.RegistrationState
import com.dormeria.lib.api.v1.models.ApiProvider
import common.R
import dagger.internal.Factory
import dagger.internal.Provider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.launch
import message.ErrorMessage
import registrationdata.AllowedPaymentMethods
import registrationdata.ProductRepository
import registrationdata.RegistrationCompletion
import registrationdata.RegistrationRepository
import registrationdata.ServingProducts
import result.ActionResult
import app.payment.UserHasLogPayAccountAction
import data.PrivacyRepository
import results.VoucherResult

interface ServiceDelegate {
    fun registrationEvents(): Flow<RegistrationEvent.Registration>
}

interface SessionDelegate {
    fun sessionEvents(): Flow<RegistrationEvent.Session>
}

interface CacheDelegate {
    fun cacheEvents(): Flow<RegistrationEvent.Cache>
}

interface DataDelegate {
    fun dataEvents(): Flow<RegistrationEvent.Data>
}

/** Told each state that the registration loads; the component's caller gives it through the service module. */
fun interface RegistrationService {
    fun onRegistration(state: RegistrationState)
}

/**
 * Every delegate emits into this one flow, and each events method reads its own type back out of
 * it.
 */
private typealias Buffer = MutableSharedFlow<RegistrationEvent>

/**
 * The generic error used for every failure here that brings no message of its own.
 */
private val failed = ErrorMessage.fromRes(R.string.generic_error)

/** Runs [work] once the [buffer] has a collector, so that its events are seen, and reports while it runs. */
private fun CoroutineScope.startWhenObserved(buffer: Buffer, work: suspend () -> Unit) {
    launch {
        // Suspends until at least one collector is subscribed, so the first events have a reader.
        // first returns on the first count above zero, so later unsubscribes do not pause the job.
        buffer.subscriptionCount.first { it > 0 }
        // Loading(true) and Loading(false) bracket the work; the four delegates on one buffer each
        // emit their own pair.
        buffer.emit(RegistrationEvent.Loading(true))
        work()
        buffer.emit(RegistrationEvent.Loading(false))
    }
}

/** The state once the service delegate has loaded it. */
private suspend fun MutableStateFlow<RegistrationState>.loaded() = first { it != RegistrationState.Initial }

/** Loads the registration state into the store and tells the [service]. */
class RegistrationServiceDelegate(
    repository: RegistrationRepository,
    store: MutableStateFlow<RegistrationState>,
    private val buffer: Buffer,
    scope: CoroutineScope,
    service: RegistrationService,
) : ServiceDelegate {

    /**
     * The job starts at construction, so creating the delegate is enough to begin loading.
     */
    init {
        scope.startWhenObserved(buffer) {
            val state = repository.state()
            // Writing the store comes first because the other three delegates suspend in loaded()
            // until this value is no longer Initial.
            store.value = state
            service.onRegistration(state)
            buffer.emit(RegistrationEvent.Registration(state))
            // An Unavailable state is still emitted as a Registration event, and a generic error
            // follows it.
            if (state == RegistrationState.Unavailable) buffer.emit(RegistrationEvent.Error(failed))
        }
    }

    /**
     * filterIsInstance takes Registration from the return type, so collectors get only those
     * events out of the shared buffer.
     */
    override fun registrationEvents(): Flow<RegistrationEvent.Registration> = buffer.filterIsInstance()
}

/** Tells which products take rides now and, for a LogPay user, whether their LogPay account exists. */
class RegistrationSessionDelegate(
    servingProducts: ServingProducts,
    logPayAccount: UserHasLogPayAccountAction,
    store: MutableStateFlow<RegistrationState>,
    private val buffer: Buffer,
    scope: CoroutineScope,
) : SessionDelegate {

    init {
        scope.startWhenObserved(buffer) {
            // Any settled state other than Loaded ends the job without a session event.
            val state = store.loaded() as? RegistrationState.Loaded ?: return@startWhenObserved
            // The account check runs only for the LOGPAY provider; any other provider counts as
            // having no account, and no call is made. A LOGPAY user whose check fails gets an
            // Error instead of a Session.
            val hasAccount = if (state.provider != ApiProvider.Type.LOGPAY) ActionResult.Success(false) else logPayAccount.execute()
            buffer.emit(
                when (hasAccount) {
                    is ActionResult.Success -> RegistrationEvent.Session(servingProducts.now(), hasAccount.value)
                    is ActionResult.Failure -> RegistrationEvent.Error(failed)
                }
            )
        }
    }

    override fun sessionEvents(): Flow<RegistrationEvent.Session> = buffer.filterIsInstance()
}

/**
 * Chooses the user's payment method once the state is loaded and the provider has products: the first allowed one, kept
 * as the preferred one. Without one it leads to the setup of a credit card.
 */
class RegistrationCacheDelegate(
    private val paymentProcessor: PaymentProcessor,
    selector: Selector,
    products: ProductRepository,
    paymentMethods: AllowedPaymentMethods,
    formatter: PaymentMethodFormatterContract,
    store: MutableStateFlow<RegistrationState>,
    private val buffer: Buffer,
    scope: CoroutineScope,
) : CacheDelegate {

    init {
        scope.startWhenObserved(buffer) {
            // Ends without any event when the state is not Loaded or the product list is null or
            // empty.
            if (store.loaded() !is RegistrationState.Loaded || products.products().isNullOrEmpty()) return@startWhenObserved
            // The stream ends without a list when the methods could not be loaded.
            val methods = paymentMethods.stream().firstOrNull() ?: return@startWhenObserved buffer.emit(RegistrationEvent.Error(failed))
            // The first method of the stream's first list is chosen; an empty list leads to the
            // credit card setup below.
            val method = methods.firstOrNull()
            if (method != null) {
                // The selection is made before the Cache event is emitted, so it is already in
                // place when collectors see the event.
                selector.select(method)
                buffer.emit(RegistrationEvent.Cache(method, formatter(method)))
            } else {
                // With no allowed method, a credit card setup starts. Success emits a Navigation
                // event carrying its value, and failure emits its error message, or the generic
                // one when that message is null.
                buffer.emit(
                    when (val setup = paymentProcessor.invoke(PaymentProcessor.PaymentMethod.CreditCard)) {
                        is ActionResult.Success -> RegistrationEvent.Navigation(setup.value)
                        is ActionResult.Failure -> RegistrationEvent.Error(setup.error.message ?: failed)
                    }
                )
            }
        }
    }

    override fun cacheEvents(): Flow<RegistrationEvent.Cache> = buffer.filterIsInstance()
}

/** Tells whether the registration is complete, and the user's tracking choice. */
class RegistrationDataDelegate(
    completion: RegistrationCompletion,
    privacy: PrivacyRepository,
    store: MutableStateFlow<RegistrationState>,
    private val buffer: Buffer,
    scope: CoroutineScope,
) : DataDelegate {

    init {
        scope.startWhenObserved(buffer) {
            val state = store.loaded() as? RegistrationState.Loaded ?: return@startWhenObserved
            // A result other than Success does not stop the event; tracking is then null.
            val tracking = (privacy.settings() as? VoucherResult.Success)?.value?.trackingAccepted
            // complete is called with the loaded state's product ids only after the privacy lookup
            // has returned.
            buffer.emit(RegistrationEvent.Data(completion.complete(state.productIds), tracking))
        }
    }

    override fun dataEvents(): Flow<RegistrationEvent.Data> = buffer.filterIsInstance()
}

/**
 * The state store that all four delegates read and only RegistrationServiceDelegate writes.
 */
private typealias Store = MutableStateFlow<RegistrationState>

/**
 * Providers are read only inside get, so each get builds a new delegate from whatever the
 * providers return then, and that delegate starts its own job.
 */
class ServiceDelegateFactory(
    private val repository: Provider<RegistrationRepository>,
    private val store: Provider<Store>,
    private val buffer: Provider<Buffer>,
    private val scope: Provider<CoroutineScope>,
    private val service: Provider<RegistrationService>,
) : Factory<ServiceDelegate> {

    override fun get(): ServiceDelegate =
        RegistrationServiceDelegate(repository.get(), store.get(), buffer.get(), scope.get(), service.get())

    // @JvmStatic makes create callable from Java as a static method on the class.
    companion object {
        @JvmStatic
        fun create(
            repository: Provider<RegistrationRepository>,
            store: Provider<Store>,
            buffer: Provider<Buffer>,
            scope: Provider<CoroutineScope>,
            service: Provider<RegistrationService>,
        ) = ServiceDelegateFactory(repository, store, buffer, scope, service)
    }
}

class SessionDelegateFactory(
    private val servingProducts: Provider<ServingProducts>,
    private val logPayAccount: Provider<UserHasLogPayAccountAction>,
    private val store: Provider<Store>,
    private val buffer: Provider<Buffer>,
    private val scope: Provider<CoroutineScope>,
) : Factory<SessionDelegate> {

    override fun get(): SessionDelegate =
        RegistrationSessionDelegate(servingProducts.get(), logPayAccount.get(), store.get(), buffer.get(), scope.get())

    companion object {
        @JvmStatic
        fun create(
            servingProducts: Provider<ServingProducts>,
            logPayAccount: Provider<UserHasLogPayAccountAction>,
            store: Provider<Store>,
            buffer: Provider<Buffer>,
            scope: Provider<CoroutineScope>,
        ) = SessionDelegateFactory(servingProducts, logPayAccount, store, buffer, scope)
    }
}

class CacheDelegateFactory(
    private val paymentProcessor: Provider<PaymentProcessor>,
    private val selector: Provider<Selector>,
    private val products: Provider<ProductRepository>,
    private val paymentMethods: Provider<AllowedPaymentMethods>,
    private val formatter: Provider<PaymentMethodFormatterContract>,
    private val store: Provider<Store>,
    private val buffer: Provider<Buffer>,
    private val scope: Provider<CoroutineScope>,
) : Factory<CacheDelegate> {

    /**
     * Arguments go to the constructor in the same order as the factory's own parameters.
     */
    override fun get(): CacheDelegate = RegistrationCacheDelegate(
        paymentProcessor.get(), selector.get(), products.get(), paymentMethods.get(), formatter.get(), store.get(), buffer.get(), scope.get(),
    )

    companion object {
        @JvmStatic
        fun create(
            paymentProcessor: Provider<PaymentProcessor>,
            selector: Provider<Selector>,
            products: Provider<ProductRepository>,
            paymentMethods: Provider<AllowedPaymentMethods>,
            formatter: Provider<PaymentMethodFormatterContract>,
            store: Provider<Store>,
            buffer: Provider<Buffer>,
            scope: Provider<CoroutineScope>,
        ) = CacheDelegateFactory(paymentProcessor, selector, products, paymentMethods, formatter, store, buffer, scope)
    }
}

/**
 * Each get here starts a fresh data job on the shared buffer, as the other factories do.
 */
class DataDelegateFactory(
    private val completion: Provider<RegistrationCompletion>,
    private val privacy: Provider<PrivacyRepository>,
    private val store: Provider<Store>,
    private val buffer: Provider<Buffer>,
    private val scope: Provider<CoroutineScope>,
) : Factory<DataDelegate> {

    override fun get(): DataDelegate =
        RegistrationDataDelegate(completion.get(), privacy.get(), store.get(), buffer.get(), scope.get())

    companion object {
        @JvmStatic
        fun create(
            completion: Provider<RegistrationCompletion>,
            privacy: Provider<PrivacyRepository>,
            store: Provider<Store>,
            buffer: Provider<Buffer>,
            scope: Provider<CoroutineScope>,
        ) = DataDelegateFactory(completion, privacy, store, buffer, scope)
    }
}
