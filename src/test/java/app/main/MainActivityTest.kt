package app.main

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import payment.cards.CreditCardListFragment
import payment.paypal.PaypalListFragment
import paymentsetup.CardDestination
import paymentsetup.PaypalDestination
import paymentsetup.StripeDestination
import screen.BackendTest
import ui.login.phone.PhoneNumberLoginFragment

/** MainActivity serves the screens' navigation requests. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest : BackendTest() {

    @Test
    fun navigationOpensThePaymentScreensAndLeadsBackToTheLoginAndOut() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val shown = mutableListOf<Class<*>>()
        fun after(step: () -> Unit) {
            step()
            ShadowLooper.idleMainLooper()
            shown += activity.supportFragmentManager.findFragmentById(android.R.id.content)!!.javaClass
        }
        after { activity.navigateTo(PaypalDestination) }
        after { activity.navigateTo(CardDestination()) }
        after { activity.navigateTo(StripeDestination) }
        after { activity.navigateBack() }
        after { activity.navigateBack() }
        val cards = CreditCardListFragment::class.java
        assertEquals(listOf(PaypalListFragment::class.java, cards, cards, PaypalListFragment::class.java, PhoneNumberLoginFragment::class.java), shown)
        activity.navigateBack()
        assertTrue(activity.isFinishing)
    }
}
