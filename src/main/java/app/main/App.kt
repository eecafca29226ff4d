package app.main

import android.app.Application
import androidx.work.Configuration
import app.AppComponentHolder
import app.DefaultAppComponent
import app.di.ContextBoundFactory
import app.payment.AppDependencies
import app.payment.PaymentCoreComponent
import app.payment.PaymentModule
import app.payment.PaymentRoot
import bootstrap.BootstrapRepository
import core.CoreDependencies
import kotlinx.coroutines.MainScope
import network.NetworkComponentHolder
import results.VoucherResult

/**
 * Sets up the app's components at its start: the app component, the backend client (its base URL
 * is the `api.baseUrl` setting, see environment.Environment) and the payment objects that the
 * screens are built from. WorkManager, which Braintree uses, starts on demand with [Configuration.Provider].
 */
class App : Application(), Configuration.Provider {

    override fun onCreate() {
        super.onCreate()
        val bootstrapService = BootstrapRepository {
            (NetworkComponentHolder.get().apiService().getBootstrap() as? VoucherResult.Success)?.value
        }
        AppComponentHolder.set(DefaultAppComponent(this, bootstrapService))
        NetworkComponentHolder.set(checkNotNull(ContextBoundFactory.create { this }.get()))
        val payments = PaymentCoreComponent(this, NetworkComponentHolder.get().apiService(), bootstrapService, MainScope())
        PaymentCoreComponent.instance = payments
        PaymentModule.current = payments
        CoreDependencies.current = payments
        AppDependencies.current = payments
        PaymentRoot.paypal = javax.inject.Provider { payments }
    }

    override fun getWorkManagerConfiguration(): Configuration = Configuration.Builder().build()
}
