package app.tipping

import androidx.fragment.app.Fragment
import app.ride.state.TippingDelegate
import tipping.TippingFragment

/** Tipping after a ride. */
interface Tipping {
    fun tippingDelegate(): TippingDelegate

    companion object {
        /** Tipping in a dialog over the ride's screen. */
        fun create(): Tipping = object : Tipping {
            override fun tippingDelegate(): TippingDelegate = object : TippingDelegate {
                override fun showTipping(screen: Fragment, rideId: String) =
                    TippingFragment.create(rideId).show(screen.childFragmentManager, null)
            }
        }
    }
}
