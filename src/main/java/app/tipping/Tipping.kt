package app.tipping

import app.ride.state.TippingDelegate

/** Tipping after a ride. */
interface Tipping {
    fun tippingDelegate(): TippingDelegate

    companion object {
        fun create(): Tipping = object : Tipping {
            override fun tippingDelegate(): TippingDelegate = object : TippingDelegate {}
        }
    }
}
