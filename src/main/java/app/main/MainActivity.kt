package app.main

import actions.UserHasLogPayAccountAction
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import app.AppComponentHolder
import app.drawer.Drawer
import app.drawer.DrawerFragment
import appui.UiComponent
import directions.LoginDirections
import dispatcher.Dispatcher
import kotlinx.coroutines.launch
import logging.Log
import logging.LogLevel
import navigation.NavController
import navigation.NavDirections
import navigation.Navigator
import payment.cards.CreditCardListFragment
import payment.paypal.PaypalListFragment
import paymentsetup.CardDestination
import paymentsetup.DestinationKind
import paymentsetup.PaypalDestination
import ui.login.phone.PhoneNumberLoginFragment
import user.UserState

/**
 * The launcher activity: it hosts the app's screens, opens the phone-number login first, or the home
 * (the navigation drawer) for a signed-in user, and serves the screens' navigation requests.
 */
class MainActivity : AppCompatActivity(), NavController, Navigator, Dispatcher, UiComponent {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            if (AppComponentHolder.get().userData().state.value == UserState.Authorized) showHome()
            else supportFragmentManager.beginTransaction().replace(android.R.id.content, PhoneNumberLoginFragment()).commit()
        }
        supportFragmentManager.setFragmentResultListener("credits-fragment-bundle", this) { _, _ -> navigateBack() }
        val drawer = Drawer.create().drawerRepository()
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                drawer.openRequests.collect { showHome() }
            }
        }
    }

    /** The phone-number login has signed the user in, so the home follows. */
    override fun navigate(directions: NavDirections) = when (directions) {
        is LoginDirections.ToExternalLogin -> showHome()
        else -> error("No screen for $directions")
    }

    override fun navigateTo(destination: DestinationKind) = when (destination) {
        PaypalDestination -> show(PaypalListFragment())
        is CardDestination -> show(CreditCardListFragment())
        else -> Log.warn(this, "No screen for $destination", null)
    }

    override fun navigateBack() {
        if (supportFragmentManager.backStackEntryCount > 0) supportFragmentManager.popBackStack() else finish()
    }

    /** The PayPal list asks again for the LogPay account; the payment processor checks it on each use. */
    override fun dispatch(action: Any) {
        if (action is UserHasLogPayAccountAction && Log.isLoggable(LogLevel.INFO)) Log.info(this, "LogPay account check requested")
    }

    override fun navigator(): Navigator = this

    /** Shows the home in place of every other screen. */
    private fun showHome() {
        supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        supportFragmentManager.beginTransaction().replace(android.R.id.content, DrawerFragment()).commit()
    }

    private fun show(fragment: Fragment) {
        supportFragmentManager.beginTransaction().replace(android.R.id.content, fragment).addToBackStack(null).commit()
    }
}
