/*
 * Builds the registration view model through RegistrationComponent's builder. It draws on the
 * app's component, the network and payment components, and a started MainActivity, and records
 * each state handed to the service module. Each test seeds the backend, registers, and then
 * inspects what was collected. Cache events come from cacheEvents, other events from events, and
 * states from the service callback. Registration counts as settled after four Loading(false)
 * events.
 */
package app.registration

import androidx.test.core.app.ApplicationProvider
import app.AppComponentHolder
import app.di.ContextBoundFactory
import app.main.App
import app.main.MainActivity
import app.payment.PaymentCoreComponent
import com.dormeria.lib.api.v1.models.ApiPaymentMethodResponse
import com.dormeria.lib.api.v1.models.ApiPrivacySettings
import com.dormeria.lib.api.v1.models.ApiProvider
import com.dormeria.lib.api.v1.models.ApiUser
import environment.Environment
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import network.NetworkComponentHolder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import paymentsetup.PaymentOption
import screen.BackendTest
import screen.waitFor
import standin.BackendStandIn
import java.util.concurrent.CopyOnWriteArrayList

/** The registration component, built from the app's own components, and the decisions of its four delegates. */
@RunWith(RobolectricTestRunner::class)
class RegistrationComponentTest : BackendTest() {

    private val app get() = ApplicationProvider.getApplicationContext<App>()
    /**
     * Copy-on-write lists let the collectors and the service callback append while a test reads
     * them.
     */
    private val told = CopyOnWriteArrayList<RegistrationState>()
    private val events = CopyOnWriteArrayList<Any?>()
    private val detailed = CopyOnWriteArrayList<Any?>()
    /**
     * Set by register, so a test may read it only after calling register.
     */
    private lateinit var activity: MainActivity

    @Before
    fun seed() {
        backend.paymentMethods.clear()
        // Each test starts as a Stripe user with no stored methods, no LogPay account and tracking
        // not accepted.
        backend.bootstrap = backend.bootstrap.copy(user = ApiUser(ApiProvider.Type.STRIPE))
        backend.hasLogPayAccount = false
        backend.privacySettings = ApiPrivacySettings(trackingAccepted = false)
    }

    /** Builds the registration as a screen would and observes it until each delegate has run. */
    private fun register(): RegistrationViewModel {
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val appComponent = AppComponentHolder.get()
        val viewModel = RegistrationComponent.builder()
            .setAppDependencies(appComponent)
            .setDataComponent(appComponent)
            .setNetworkComponent(NetworkComponentHolder.get())
            .setCoreComponent(PaymentCoreComponent.instance)
            .setUiComponent(activity)
            .setServiceModule(ServiceModule { told += it })
            .build()
            .getRegistrationViewModel()
        // The collectors start on the main scope before the wait below, so the events of every
        // delegate run are recorded.
        MainScope().launch { (viewModel.cacheEvents() as Flow<*>).collect { detailed += it } }
        MainScope().launch { (viewModel.events() as Flow<*>).collect { events += it } }
        waitFor { events.count { it == RegistrationEvent.Loading(false) } == 4 }
        return viewModel
    }

    @Test
    fun storedCardIsChosenAndAcceptedTermsCompleteTheRegistration() {
        backend.paymentMethods["card-1"] = ApiPaymentMethodResponse("card-1", "card", "(Visa*4242)", 3, 2031)
        backend.privacySettings = ApiPrivacySettings(trackingAccepted = true)
        AppComponentHolder.get().userData().acceptTerms()
        register()
        val chosen = detailed.single() as RegistrationEvent.Cache
        // The stored card's description and March 2031 expiry give this detailed text.
        assertEquals("Visa •••• 4242, 03/31", chosen.text.resolve(app))
        val preferred = PaymentCoreComponent.instance.findPreferredPaymentMethodAction()
        // The chosen method is what the preferred-method rule itself returns when it is the only
        // one offered.
        assertEquals(chosen.paymentMethod, preferred.selectPreferredPaymentMethod(listOf(chosen.paymentMethod), false))
        assertTrue(RegistrationEvent.Data(complete = true, trackingAccepted = true) in events)
        // A complete registration finishes the activity.
        assertTrue("the registration leads back when it is complete", activity.isFinishing)
    }

    @Test
    fun logPayUsersAreAskedForTheirAccount() {
        backend.bootstrap = backend.bootstrap.copy(user = ApiUser(ApiProvider.Type.LOGPAY))
        backend.hasLogPayAccount = true
        register()
        // A LogPay user with an account gets a session for product-1 and a navigation to a
        // PaymentOption destination.
        assertTrue(RegistrationEvent.Session(listOf("product-1"), true) in events)
        assertTrue(events.any { it is RegistrationEvent.Navigation && it.destination is PaymentOption })
    }

    @Test
    fun unreachableBackendMakesTheRegistrationUnavailable() {
        // A server closed right after creation gives a base URL with nothing listening, and the
        // network component is rebuilt so the registration uses it.
        Environment.choose(app, BackendStandIn().apply { close() }.baseUrl)
        NetworkComponentHolder.set(ContextBoundFactory.create { app }.get()!!)
        register()
        // The service is told Unavailable exactly once. Apart from Loading events, only that
        // registration state and then an error are emitted, and the error is compared by its class
        // alone.
        assertEquals(listOf<RegistrationState>(RegistrationState.Unavailable), told)
        assertEquals(
            listOf(RegistrationEvent.Registration(RegistrationState.Unavailable), RegistrationEvent.Error::class),
            events.filterNot { it is RegistrationEvent.Loading }.map { if (it is RegistrationEvent.Error) it::class else it },
        )
    }
}
