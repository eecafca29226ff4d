package app.networking

import api.IokiService
import app.AppComponentHolder
import app.ride.observer.RideObserver
import bootstrap.BootstrapService
import network.NetworkComponentHolder

/** The backend services that follow a ride. */
interface Networking {
    fun rideObserver(): RideObserver

    fun bootstrapService(): BootstrapService

    fun iokiService(): IokiService

    companion object {
        /** Over the app's backend client and bootstrap data, which the app's start sets. */
        fun create(): Networking = object : Networking {
            private val rideObserver = RideObserver(NetworkComponentHolder.get().apiService())

            override fun rideObserver(): RideObserver = rideObserver

            override fun bootstrapService(): BootstrapService = AppComponentHolder.get().bootstrapService()

            override fun iokiService(): IokiService = NetworkComponentHolder.get().apiService()
        }
    }
}
