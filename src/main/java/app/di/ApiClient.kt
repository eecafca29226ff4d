package app.di

import android.content.Context
import api.ApiService
import app.AppComponentHolder
import app.api.ApiClientConfig
import app.api.ApiServiceModule
import app.api.DeviceLocaleProvider
import app.api.ServiceLocator
import clock.ServerClock
import environment.Environment
import network.NetworkComponent

/**
 * The app's backend client, set up from the settings: the base URL of [Environment], and the
 * `api.clientIdentifier` and `api.clientSecret` settings (system properties). The user's access
 * token comes from the app component's user data. It is also the [ServiceLocator]'s instance.
 */
class ApiClient(context: Context) : NetworkComponent {

    private val config = ApiClientConfig(
        baseUrl = Environment.baseUrl(context),
        clientIdentifier = System.getProperty("api.clientIdentifier", context.packageName),
        clientSecret = System.getProperty("api.clientSecret", ""),
        clientVersion = context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: "0",
    )

    private val service: ApiService = ApiServiceModule().run {
        val service = createService(
            baseUrl = config.baseUrl,
            requestHeaders = config.createRequestHeaders(DeviceLocaleProvider().getDeviceLocale()),
            interceptors = emptySet(),
            accessTokenProvider = AppComponentHolder.get().userData(),
            timeOffsetProvider = ServerClock,
        )
        ServiceLocator.instance = object : ServiceLocator {
            override val api = asStatusProvider(service)
            override val session = asSessionProvider(service)
        }
        applyDecorators(service, emptySet())
    }

    override fun apiService(): ApiService = service
}
