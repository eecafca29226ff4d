/*
 * Rx helpers: narrow a stream to AccountAction items mapped to their account ids, and push a
 * ShuttleClicked event into a consumer.
 */
package app.ride.state

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.functions.Consumer

fun Observable<*>.mapOfType(): Observable<String> {
    return this.ofType(AccountAction::class.java)
        .map { it.accountId() }
}

/**
 * Accepts the default [ShuttleFeature.ShuttleEvent.ShuttleClicked] value.
 */
internal fun Consumer<in ShuttleFeature.ShuttleEvent>.acceptDefault() {
    this.accept(ShuttleFeature.ShuttleEvent.ShuttleClicked)
}
