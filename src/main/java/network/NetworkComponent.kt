package network

import api.ApiService

/** The backend client that the app's components share. */
interface NetworkComponent {

    fun apiService(): ApiService
}

/** Holds the app's network component; the app's start sets it, for example to an `app.di.ApiClient`. */
object NetworkComponentHolder {

    private lateinit var component: NetworkComponent

    fun set(component: NetworkComponent) {
        this.component = component
    }

    fun get(): NetworkComponent = component
}
