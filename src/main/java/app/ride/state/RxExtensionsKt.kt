package app.ride.state

import Lh.o_2
import Qh.e_2

fun o_2<*>.mapOfType(): o_2<String> {
    return this.a0(AccountAction::class.java)
        .U { it.accountId() }
}

/**
 * Accepts the default [ShuttleFeature.ShuttleEvent.ShuttleClicked] value.
 */
fun e_2<ShuttleFeature.ShuttleEvent>.acceptDefault() {
    this.accept(ShuttleFeature.ShuttleEvent.ShuttleClicked)
}
