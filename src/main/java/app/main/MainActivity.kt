package app.main

import actions.UserHasLogPayAccountAction
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import appui.UiComponent
import directions.LoginDirections
import dispatcher.Dispatcher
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

/**
 * The launcher activity: it hosts the app's screens, opens the phone-number login first and serves
 * the screens' navigation requests.
 */
class MainActivity : AppCompatActivity(), NavController, Navigator, Dispatcher, UiComponent {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(android.R.id.content, PhoneNumberLoginFragment()).commit()
        }
    }

    /** The login goes on outside the phone-number screen, so that screen's job ends here. */
    override fun navigate(directions: NavDirections) = when (directions) {
        is LoginDirections.ToExternalLogin -> navigateBack()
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

    private fun show(fragment: Fragment) {
        supportFragmentManager.beginTransaction().replace(android.R.id.content, fragment).addToBackStack(null).commit()
    }
}
