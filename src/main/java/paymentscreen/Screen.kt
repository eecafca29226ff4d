package paymentscreen

import kotlinx.coroutines.flow.Flow
import message.ErrorMessage
import paymentinfo.PaymentMethodInfo
import payments.Money
import screendata.ScreenRepository

/**
 * What the payment screen shows: the price to pay and the user's payment methods, the preferred
 * one first.
 */
class Screen(val price: ErrorMessage, val paymentMethods: Flow<List<PaymentMethodInfo>>)

/**
 * The payment screen's part of its component: the price that the screen asks the user to pay.
 */
class ScreenModule(private val price: Money) {

    fun provideScreen(repository: ScreenRepository): Screen =
        Screen(repository.price(price), repository.paymentMethods())
}

/**
 * Provides the screen of a [ScreenModule], in the form of a Dagger factory.
 */
object ScreenModuleFactory {

    @JvmStatic
    fun provide(screenModule: ScreenModule, repository: ScreenRepository): Screen =
        screenModule.provideScreen(repository)
}
