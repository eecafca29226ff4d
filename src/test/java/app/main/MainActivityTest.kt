/*
 * Launches the app signed in and waits for the home drawer. For each of two screens, it opens the
 * screen from the home, then opens the drawer through its repository. Each time the drawer must
 * show again with an empty fragment back stack, so opening it replaces the screen instead of
 * stacking on top of it.
 */
package app.main

import app.drawer.Drawer
import app.drawer.DrawerFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import payment.cards.CreditCardListFragment
import payment.paypal.PaypalListFragment
import screen.BackendTest
import screen.launchApp
import screen.openFromHome
import screen.shown
import screen.waitFor

/** MainActivity shows the home for a signed-in user and whenever the drawer is opened. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest : BackendTest() {

    @Test
    fun signedInStartOpensTheHomeAndTheDrawerReturnsToItEachTime() {
        launchApp().use { scenario ->
            scenario.onActivity { activity ->
                waitFor { activity.shown is DrawerFragment }
                for ((entry, screen) in listOf("Credit cards" to CreditCardListFragment::class.java, "PayPal accounts" to PaypalListFragment::class.java)) {
                    assertTrue(screen.isInstance(activity.openFromHome(entry)))
                    Drawer.create().drawerRepository().open()
                    waitFor { activity.shown is DrawerFragment }
                    // Zero entries means the opened screen left nothing behind to go back to.
                    assertEquals(0, activity.supportFragmentManager.backStackEntryCount)
                }
            }
        }
    }
}
