/*
 * Base for payment tests. One backend server starts per test class, its URL is published through
 * the api.baseUrl system property, and it is closed after the class. Before each test, the
 * server's flags and stores are cleared and its bootstrap is restored to the one it started with.
 * Subclasses reach the server, the app, the payment component and the API through getters. They
 * use await and waitFor to run suspending calls while the main looper is pumped.
 */
package app.payment

import androidx.test.core.app.ApplicationProvider
import api.ApiService
import app.main.App
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import network.NetworkComponentHolder
import org.junit.AfterClass
import org.junit.Before
import org.junit.BeforeClass
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import standin.BackendStandIn
import java.util.concurrent.CompletableFuture

/** Payment tests against the backend stand-in, which the app of each test reaches and which each test starts unpaid and empty. */
@RunWith(RobolectricTestRunner::class)
abstract class PaymentBackendTest {

    protected val backend get() = server
    protected val context: App get() = ApplicationProvider.getApplicationContext()
    protected val payments get() = PaymentCoreComponent.instance
    protected val api: ApiService get() = NetworkComponentHolder.get().apiService()

    @Before
    fun resetBackend() = with(server) {
        purchasesPaid = false
        bootstrap = defaultBootstrap
        hasLogPayAccount = false
        rides.clear()
        vouchers.clear()
        paymentMethods.clear()
        versions.clear()
    }

    /** Runs [block] off the main thread while the main looper runs, and gives its result. */
    protected fun <T> await(block: suspend () -> T): T {
        val result = CompletableFuture<T>()
        // Completes the future with the block's result or its exception, so a failure inside block
        // is rethrown by get wrapped in an ExecutionException.
        GlobalScope.launch(Dispatchers.IO) { runCatching { block() }.fold(result::complete, result::completeExceptionally) }
        waitFor { result.isDone }
        return result.get()
    }

    /** Runs the main looper until [done]. */
    protected fun waitFor(done: () -> Boolean) {
        // Gives up with an IllegalStateException after 20 seconds; between checks it runs the
        // pending main-looper tasks and sleeps 5 ms.
        val end = System.currentTimeMillis() + 20_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            ShadowLooper.idleMainLooper()
            Thread.sleep(5)
        }
    }

    companion object {
        private lateinit var server: BackendStandIn
        private lateinit var defaultBootstrap: com.dormeria.lib.api.v1.models.ApiBootstrapResponse

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            server = BackendStandIn()
            // Keeps the server's initial bootstrap, so resetBackend can restore it after a test
            // replaces it.
            defaultBootstrap = server.bootstrap
            System.setProperty("api.baseUrl", server.baseUrl)
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() {
            server.close()
            System.clearProperty("api.baseUrl")
        }
    }
}
