package app.main

import actions.UserHasLogPayAccountAction
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import app.AppComponentHolder
import app.drawer.Drawer
import app.drawer.DrawerFragment
import app.payment.PayPalBrowserFlow
import app.payment.PaymentCoreComponent
import app.promo.FragmentFactory
import app.ride.status.RideStatusFragment
import appui.UiComponent
import com.google.android.material.snackbar.Snackbar
import directions.LoginDirections
import dispatcher.Dispatcher
import errors.OperationError
import kotlinx.coroutines.launch
import kotlinx.coroutines.rx3.await
import message.ErrorMessage
import navigation.NavController
import navigation.NavDirections
import navigation.Navigator
import paymentsetup.CardDestination
import paymentsetup.DestinationKind
import paymentsetup.PaymentOption
import paymentsetup.PaypalDestination
import paymentsetup.SepaDestination
import paymentsetup.StripeDestination
import result.ActionResult
import stripepayment.StripePaymentResultAction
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
            if (AppComponentHolder.get().userData().state.value == UserState.Authorized) {
                showHome()
                // A ride notification or a shared ride link opens the ride's status over the home, a
                // campaign link the campaign's promo.
                intent.getStringExtra(EXTRA_RIDE_ID)?.let { showOverHome(RideStatusFragment.create(it)) }
                intent.getStringExtra(EXTRA_CAMPAIGN_CODE)?.let { showOverHome(FragmentFactory.newFragment(it)) }
            } else supportFragmentManager.beginTransaction().replace(android.R.id.content, PhoneNumberLoginFragment()).commit()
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

    /**
     * Adds a payment method of the [destination]'s kind: PayPal through the PayPal flow, cards and
     * SEPA through the billing provider's own step. The screen that asked shows how it ended.
     */
    override fun navigateTo(destination: DestinationKind) {
        lifecycleScope.launch {
            val added = when (destination) {
                PaypalDestination -> addPaypal()
                is PaymentOption -> if (destination.kind == PaymentOption.Kind.PAYPAL) addPaypal() else addWithProvider()
                is CardDestination, is SepaDestination, StripeDestination -> addWithProvider()
            }
            val message = when (added) {
                is ActionResult.Success -> ErrorMessage.fromRes(R.string.payment_method_added)
                is ActionResult.Failure -> added.error.message ?: ErrorMessage.fromRes(R.string.payment_method_not_added)
            }
            Snackbar.make(findViewById<View>(android.R.id.content)!!, message.resolve(this@MainActivity), Snackbar.LENGTH_LONG).show()
        }
    }

    /** The PayPal flow, with a client token from the backend; the backend stores the account of its nonce. */
    private suspend fun addPaypal(): ActionResult<Any?, OperationError> {
        val payments = PaymentCoreComponent.instance
        val clientToken = when (val token = payments.paypalClientTokenProvider.load()) {
            is ActionResult.Failure -> return token
            is ActionResult.Success -> token.value
        }
        return when (val flow = payments.payPalBrowserFlow.requestNonce(this, clientToken)) {
            is PayPalBrowserFlow.PayPalFlowResult.Success -> payments.paymentNonceCreator.request(flow.nonce, flow.secureElement).await()
            else -> OperationError.Outcome.paymentMethodFailed()
        }
    }

    /** The billing provider's own step, which reports its result as the Stripe step does. */
    private suspend fun addWithProvider(): ActionResult<Any?, OperationError> =
        when (StripePaymentResultAction().execute(ADD_PAYMENT_METHOD_REQUEST, null)) {
            StripePaymentResultAction.Result.Succeeded -> OperationError.none()
            StripePaymentResultAction.Result.Failed -> OperationError.Outcome.paymentMethodFailed()
        }

    override fun navigateBack() {
        if (supportFragmentManager.backStackEntryCount > 0) supportFragmentManager.popBackStack() else finish()
    }

    /** The PayPal list asks to check the LogPay account again; adding a payment method uses the answer. */
    override fun dispatch(action: Any) {
        if (action is UserHasLogPayAccountAction) PaymentCoreComponent.instance.userHasLogPayAccount.checkAgain(lifecycleScope)
    }

    override fun navigator(): Navigator = this

    /** Shows the home in place of every other screen. */
    private fun showHome() {
        supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        supportFragmentManager.beginTransaction().replace(android.R.id.content, DrawerFragment()).commit()
    }

    /** Shows [screen] over the home, to which back returns. */
    private fun showOverHome(screen: Fragment) {
        supportFragmentManager.beginTransaction().replace(android.R.id.content, screen).addToBackStack(null).commit()
    }

    companion object {
        /** The id of the ride whose status the app opens with. */
        const val EXTRA_RIDE_ID = "ride_id"

        /** The code of the campaign whose promo the app opens with. */
        const val EXTRA_CAMPAIGN_CODE = "campaign_code"

        private const val ADD_PAYMENT_METHOD_REQUEST = 1
    }
}
