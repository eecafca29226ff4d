package screen

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.core.view.children
import androidx.fragment.app.Fragment
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import app.AppComponentHolder
import app.drawer.DrawerFragment
import app.main.MainActivity
import com.dormeria.lib.api.v1.models.ApiLocation
import com.dormeria.lib.api.v1.models.ApiOfferedSolution
import com.dormeria.lib.api.v1.models.ApiOfferedSolution.Hop
import com.dormeria.lib.api.v1.models.ApiRideResponse
import com.dormeria.lib.api.v1.models.ApiStation
import com.dormeria.lib.api.v1.models.ApiVehicle
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.BeforeClass
import org.robolectric.shadows.ShadowLooper
import standin.BackendStandIn
import java.time.Instant
import java.util.concurrent.TimeUnit

/** Base of the screens' tests: the backend stand-in runs for the class, and the app's client talks to it. */
abstract class BackendTest {

    /** What crashed the app's main thread, which would end the app on a device. */
    private val crashes = mutableListOf<Throwable>()

    /** Each test starts with purchases unpaid, no stored payment methods and every call answered. */
    @Before
    fun resetBackend() {
        backend.purchasesPaid = false
        backend.paymentMethods.clear()
        backend.unavailable.clear()
        Thread.currentThread().setUncaughtExceptionHandler { _, e -> crashes += e }
    }

    @After
    fun noCrash() = assertEquals(emptyList<Throwable>(), crashes)

    companion object {
        lateinit var backend: BackendStandIn

        @BeforeClass @JvmStatic
        fun startBackend() {
            backend = BackendStandIn()
            System.setProperty("api.baseUrl", backend.baseUrl)
        }

        @AfterClass @JvmStatic
        fun stopBackend() = backend.close()

        /** The requests that the backend got while [block] ran. */
        fun requestsDuring(block: () -> Unit): List<String> {
            val before = backend.requests.size
            block()
            return backend.requests.drop(before)
        }
    }
}

/** Runs the main looper, a frame at a time, until [done] holds; the stand-in answers on its own threads. */
fun waitFor(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 30_000
    while (!done()) {
        check(System.currentTimeMillis() < end) { "Timed out" }
        ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS)
        Thread.sleep(5)
    }
}

/**
 * Starts the app from its launcher intent, as Android does, for a user who is signed in when
 * [signedIn], with the ride [rideId] as a ride notification gives it, or a campaign link's [campaignCode].
 */
fun launchApp(signedIn: Boolean = true, rideId: String? = null, campaignCode: String? = null): ActivityScenario<MainActivity> {
    val app = ApplicationProvider.getApplicationContext<Context>()
    if (signedIn) AppComponentHolder.get().userData().run { acceptTerms(); signIn("token", "user-1") }
    val intent = checkNotNull(app.packageManager.getLaunchIntentForPackage(app.packageName))
    return ActivityScenario.launch(intent.putExtra(MainActivity.EXTRA_RIDE_ID, rideId).putExtra(MainActivity.EXTRA_CAMPAIGN_CODE, campaignCode))
}

/** Gives [backend] the ride "ride-1": one hop from Alexanderplatz (p-1) to Main Station (p-2), its vehicle waiting. */
fun seedRide(backend: BackendStandIn) {
    val time = Instant.parse("2024-05-06T10:00:00Z")
    fun platform(id: String, name: String, time: Instant) = ApiLocation(
        id, 52.52, 13.41, name, null, null, null, null, null, null, listOf(time), "st-${id.last()}",
        ApiStation("st-${id.last()}", 52.52, 13.41, listOf("7")),
    )
    val from = platform("p-1", "Alexanderplatz", time)
    val to = platform("p-2", "Main Station", time.plusSeconds(900))
    val hop = Hop(Hop.Type.DRT, ApiVehicle("B-AB 123", "VW", "ID.Buzz", "blue"), null, from, to, 900)
    backend.rides["ride-1"] = ApiRideResponse(
        "ride-1", "product-1", ApiOfferedSolution(listOf(hop)), ApiRideResponse.State.WAITING, from, to,
        waitingFlagged = true, userHasLogpayAccount = true,
    )
}

/** The screen that the app shows. */
val MainActivity.shown: Fragment? get() = supportFragmentManager.findFragmentById(android.R.id.content)

/** Waits for the home and taps its entry [title]. */
fun MainActivity.tapHomeEntry(title: String) {
    waitFor { shown is DrawerFragment && shown!!.view != null }
    (shown!!.requireView() as ViewGroup).children.first { (it as TextView).text == title }.performClick()
}

/** Taps the home's entry [title] and waits for the entry's screen. */
fun MainActivity.openFromHome(title: String): Fragment {
    tapHomeEntry(title)
    waitFor { shown !is DrawerFragment && shown?.view != null }
    return shown!!
}

/** The texts that [view] shows, with a field's hint where it is empty. */
fun shownTexts(view: View): List<String> = when {
    view.visibility != View.VISIBLE -> emptyList()
    view is TextView -> listOf(view.text.ifEmpty { view.hint ?: "" }.toString())
    view is ViewGroup -> (0 until view.childCount).flatMap { shownTexts(view.getChildAt(it)) }
    else -> emptyList()
}

/** Waits until a node with [text] is shown, or with [shown] false, until none is. */
fun ComposeTestRule.waitForText(text: String, shown: Boolean = true) =
    waitUntil(30_000) { onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() == shown }
