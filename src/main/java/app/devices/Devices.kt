/*
 * Gives out the device's user-location provider. Each Devices from create() builds one provider
 * from the app context and returns that same provider on every call.
 */
package app.devices

import app.AppComponentHolder
import location.UserLocationProvider

/** What the device tells about its user. */
interface Devices {
    fun userLocationProvider(): UserLocationProvider

    companion object {
        fun create(): Devices = object : Devices {
            private val provider = UserLocationProvider(AppComponentHolder.get().context())

            override fun userLocationProvider(): UserLocationProvider = provider
        }
    }
}
