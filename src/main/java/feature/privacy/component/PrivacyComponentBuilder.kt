/*
 * Creates a Dagger privacy component from the shared core, app and network components, and binds a
 * BuyCreditsEvent made from the screen information.
 */
package feature.privacy.component

import app.AppComponentHolder
import core.coreComponent
import network.NetworkComponentHolder
import screen.PrivacyScreen

/**
 * Builder for the Privacy feature.
 */
fun buildPrivacyComponent(information: PrivacyScreen.Information): PrivacyComponent {

    // Each call builds a new component instance.
    return DaggerPrivacyComponent.builder()
        .coreComponent(coreComponent())
        .appComponent(AppComponentHolder.get())
        .networkComponent(NetworkComponentHolder.get())
        .buyCreditsEvent(BuyCreditsEvent(information))
        .build()
}
