/*
 * Builds the registration values from the bootstrap state, the clock and the backend, and provides
 * a Dagger factory for each of them. ProductRepository reads the products from a loaded bootstrap
 * state. RegistrationRepository adds the user id to those products, and ServingProducts keeps only
 * the products that serve at the server time. RegistrationFlow ends the registration when the
 * backend reports a stored payment method and one of the given products serves now;
 * RegistrationCompletion asks it only after the terms are accepted. Each factory's get() calls
 * get() on its providers and passes the results to a new instance; create() is its static entry
 * point.
 */
package registrationdata

import api.ApiService
import app.payment.PaymentConfig
import app.payment.UserHasLogPayAccountAction
import app.registration.RegistrationState
import bootstrap.BootstrapService
import bootstrap.BootstrapService.BootstrapState
import clock.ClockSource
import clock.ServerClock
import com.dormeria.lib.api.v1.models.ApiProduct
import dagger.internal.Factory
import dagger.internal.Provider
import data.ApiPrivacyRepository
import data.PrivacyRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.withContext
import navigation.Navigator
import payments.PaymentMethod
import results.VoucherResult
import user.UserData
import user.UserSettings

/** The provider's products, from the bootstrap data. */
class ProductRepository(private val bootstrap: BootstrapService) {

    /** Null when there is no bootstrap data. */
    suspend fun products(): List<ApiProduct>? = (bootstrap.state() as? BootstrapState.Loaded)?.data?.products
}

/** The registration state: the user and the provider's products. */
class RegistrationRepository(
    private val bootstrap: BootstrapService,
    private val products: ProductRepository,
    private val userData: UserData,
) {

    /**
     * The when covers both bootstrap states, so no else branch is needed. The product ids come
     * through ProductRepository, which reads the bootstrap state again and gives an empty list
     * when it finds none.
     */
    suspend fun state(): RegistrationState = when (val state = bootstrap.state()) {
        // An unavailable bootstrap gives no user id and no products.
        BootstrapState.Unavailable -> RegistrationState.Unavailable
        is BootstrapState.Loaded ->
            RegistrationState.Loaded(userData.userId, state.data.user.provider, products.products().orEmpty().map { it.id })
    }
}

/** The provider's products that take rides now. */
class ServingProducts(private val bootstrap: BootstrapService, private val clock: ClockSource) {

    /**
     * A bootstrap that is not loaded gives an empty list. ServerClock.now() is read once per
     * product, so each product is checked against the time of its own check. For example, with
     * products A and B where only B serves now, the result is ["B"].
     */
    suspend fun now(): List<String> = (bootstrap.state() as? BootstrapState.Loaded)?.data?.products.orEmpty()
        .map { it.id }
        .filter { clock.serves(it, ServerClock.now()) }
}

/** The user's payment methods of the kinds that the app offers. */
class AllowedPaymentMethods(private val provider: app.payment.Provider, private val config: PaymentConfig) {

    /** Starts once the user's methods are loaded: the provider gives no list until then. */
    fun stream(): Flow<List<PaymentMethod>> =
        provider.invoke().filterNotNull().map { methods -> methods.filter { it.type in config.allowedKinds } }
}

/**
 * Ends the registration once a product takes rides now and the user has a stored payment method:
 * it then leads back from the registration.
 */
class RegistrationFlow(private val api: ApiService, private val navigator: Navigator, private val clock: ClockSource) {

    /**
     * Returns true only when it has navigated back.
     */
    suspend fun finish(productIds: List<String>): Boolean {
        // Only a successful call with a non-empty list counts. Any failure counts the same as
        // having no payment method.
        val hasPaymentMethod = (api.getPaymentMethods() as? VoucherResult.Success)?.value?.isNotEmpty() == true
        // && skips the product check when there is no payment method. For example, no stored
        // method with a serving product still gives false.
        val done = hasPaymentMethod && productIds.any { clock.serves(it, ServerClock.now()) }
        // Navigation runs on Dispatchers.Main and returns before done is returned.
        if (done) withContext(Dispatchers.Main) { navigator.navigateBack() }
        return done
    }
}

/** Whether the registration is complete: never before the user has accepted the terms. */
class RegistrationCompletion(private val flow: RegistrationFlow, private val userSettings: UserSettings) {

    /**
     * When the terms are not accepted, && skips finish, so no backend call and no navigation
     * happen.
     */
    suspend fun complete(productIds: List<String>): Boolean = userSettings.termsAccepted && flow.finish(productIds)
}

/**
 * A new ProductRepository per get(), built from the bootstrap service that the provider gives at
 * that moment.
 */
class RepositoryFactory(private val bootstrap: Provider<BootstrapService>) : Factory<ProductRepository> {

    override fun get() = ProductRepository(bootstrap.get())

    companion object {
        @JvmStatic
        fun create(bootstrap: Provider<BootstrapService>) = RepositoryFactory(bootstrap)
    }
}

class RepositoryProviderFactory(
    private val bootstrap: Provider<BootstrapService>,
    private val products: Provider<ProductRepository>,
    private val userData: Provider<UserData>,
) : Factory<RegistrationRepository> {

    /**
     * The argument order must match the constructor: bootstrap, product repository, user data.
     */
    override fun get() = RegistrationRepository(bootstrap.get(), products.get(), userData.get())

    companion object {
        @JvmStatic
        fun create(bootstrap: Provider<BootstrapService>, products: Provider<ProductRepository>, userData: Provider<UserData>) =
            RepositoryProviderFactory(bootstrap, products, userData)
    }
}

class InteractorFactory(private val bootstrap: Provider<BootstrapService>, private val clock: Provider<ClockSource>) :
    Factory<ServingProducts> {

    /**
     * Both the bootstrap service and the clock are taken fresh from their providers on each call.
     */
    override fun get() = ServingProducts(bootstrap.get(), clock.get())

    companion object {
        @JvmStatic
        fun create(bootstrap: Provider<BootstrapService>, clock: Provider<ClockSource>) = InteractorFactory(bootstrap, clock)
    }
}

class InteractorHelperFactory(private val api: Provider<ApiService>) : Factory<UserHasLogPayAccountAction> {

    /**
     * Builds the action from the API service alone.
     */
    override fun get() = UserHasLogPayAccountAction(api.get())

    companion object {
        @JvmStatic
        fun create(api: Provider<ApiService>) = InteractorHelperFactory(api)
    }
}

class FormatterFactory(private val provider: Provider<app.payment.Provider>, private val config: Provider<PaymentConfig>) :
    Factory<AllowedPaymentMethods> {

    /**
     * The filtered stream is built only when stream() is called on the result, not here.
     */
    override fun get() = AllowedPaymentMethods(provider.get(), config.get())

    companion object {
        @JvmStatic
        fun create(provider: Provider<app.payment.Provider>, config: Provider<PaymentConfig>) = FormatterFactory(provider, config)
    }
}

class FlowFactory(
    private val api: Provider<ApiService>,
    private val navigator: Provider<Navigator>,
    private val clock: Provider<ClockSource>,
) : Factory<RegistrationFlow> {

    /**
     * The navigator is resolved here, at construction, and not when finish runs.
     */
    override fun get() = RegistrationFlow(api.get(), navigator.get(), clock.get())

    companion object {
        @JvmStatic
        fun create(api: Provider<ApiService>, navigator: Provider<Navigator>, clock: Provider<ClockSource>) =
            FlowFactory(api, navigator, clock)
    }
}

class UseCaseFactory(private val flow: Provider<RegistrationFlow>, private val userSettings: Provider<UserSettings>) :
    Factory<RegistrationCompletion> {

    /**
     * The completion shares the flow instance that the flow provider returns.
     */
    override fun get() = RegistrationCompletion(flow.get(), userSettings.get())

    companion object {
        @JvmStatic
        fun create(flow: Provider<RegistrationFlow>, userSettings: Provider<UserSettings>) = UseCaseFactory(flow, userSettings)
    }
}

class MapperFactory(private val api: Provider<ApiService>) : Factory<PrivacyRepository> {

    /**
     * The declared return type exposes only the PrivacyRepository interface, while the instance is
     * an ApiPrivacyRepository.
     */
    override fun get(): PrivacyRepository = ApiPrivacyRepository(api.get())

    companion object {
        @JvmStatic
        fun create(api: Provider<ApiService>) = MapperFactory(api)
    }
}
