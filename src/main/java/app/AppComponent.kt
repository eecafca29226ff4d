package app

import android.content.Context
import bootstrap.AppDependencies
import bootstrap.BootstrapService
import user.UserData
import user.UserSettings
import userdata.UserDataComponent

/** The app-wide objects: the bootstrap data and the user. */
interface AppComponent : AppDependencies, UserDataComponent {

    fun context(): Context
}

/** The app component of the app in [context], over [bootstrapService]. */
class DefaultAppComponent(context: Context, private val bootstrapService: BootstrapService) : AppComponent {

    private val context = context.applicationContext
    private val userSettings = UserSettings(this.context)
    private val userData = UserData(userSettings)

    override fun context(): Context = context

    override fun bootstrapService(): BootstrapService = bootstrapService

    override fun userData(): UserData = userData

    override fun userSettings(): UserSettings = userSettings
}

/** Holds the app component; the app's start sets it before any screen or the backend client asks. */
object AppComponentHolder {

    private lateinit var component: AppComponent

    fun set(component: AppComponent) {
        this.component = component
    }

    fun get(): AppComponent = component
}
