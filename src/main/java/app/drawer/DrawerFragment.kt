/*
 * Builds the drawer as a plain vertical list of text rows, one for each pair of title resource and
 * screen constructor. A tap builds a fresh instance of that screen and puts it in this fragment's
 * place in the parent fragment manager, on the back stack.
 */
package app.drawer

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.credits.BuyCreditsFragment
import app.failedpayment.FailedPaymentFragment
import app.registration.RegistrationFragment
import payment.cards.CreditCardListFragment
import payment.paypal.PaypalListFragment
import statuspage.StatusFragment
import userprivacy.PrivacyFragment
import welsavik.PersonalDiscountsFragment

/**
 * The app's home, its navigation drawer: a list with one entry per screen. An entry opens its
 * screen over the home, so back returns here.
 */
class DrawerFragment : Fragment() {

    /**
     * The order here is the order on screen. Each screen is a constructor reference, so every tap
     * makes a new fragment and none is reused.
     */
    private val entries: List<Pair<Int, () -> Fragment>> = listOf(
        R.string.drawer_buy_credits to ::BuyCreditsFragment,
        R.string.drawer_paypal to ::PaypalListFragment,
        R.string.drawer_credit_cards to ::CreditCardListFragment,
        R.string.drawer_failed_payments to ::FailedPaymentFragment,
        R.string.drawer_personal_discounts to ::PersonalDiscountsFragment,
        R.string.drawer_privacy to ::PrivacyFragment,
        R.string.drawer_registration to ::RegistrationFragment,
        R.string.drawer_status to ::StatusFragment,
    )

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        LinearLayout(requireContext()).apply {
            orientation = LinearLayout.VERTICAL
            for ((title, screen) in entries) {
                // attachToRoot is false, so the row gets this list's layout params but is added
                // only by addView below.
                val entry = inflater.inflate(android.R.layout.simple_list_item_1, this, false) as TextView
                entry.setText(title)
                entry.setOnClickListener { open(screen()) }
                addView(entry)
            }
        }

    private fun open(screen: Fragment) {
        // replace uses this fragment's own container id, so the screen takes the drawer's place.
        // addToBackStack(null) lets back pop the screen and bring the drawer back.
        parentFragmentManager.beginTransaction().replace(id, screen).addToBackStack(null).commit()
    }
}
