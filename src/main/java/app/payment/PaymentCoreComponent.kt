package app.payment

import android.content.Context
import api.ApiService
import api.IokiService
import bootstrap.BootstrapService
import core.CoreDependencies
import dependencies.DataSource
import dependencies.PaymentDependencies
import flowutils.asFlow
import kotlinx.coroutines.CoroutineScope
import payment.paypal.PaypalDependencies
import paymentdata.PaymentData
import paymentdata.PaymentDataComponent
import paymentdata.PreferredPaymentMethodRepository
import paymentdata.StreamRepository
import java.util.Locale

/**
 * The app's payment objects, made once at the app's start and kept in [instance]. Every purchase
 * gets its token through the one [PurchaseAction].
 */
class PaymentCoreComponent(
    context: Context,
    private val apiService: ApiService,
    private val bootstrapService: BootstrapService,
    scope: CoroutineScope,
) : CoreComponent, PaymentDependencies, PaymentDataComponent, PaymentModule, CoreDependencies, AppDependencies,
    PaypalDependencies {

    private val streamRepository = StreamRepository(apiService, scope)
    private val preferredPaymentMethodRepository = PreferredPaymentMethodRepository()
    private val paymentMethods = StreamRepositoryAdapter(streamRepository)
    private val paymentMethodFormatter = PaymentMethodFormatter()
    private val formatMoneyAction = MoneyFormatter(Locale.getDefault())

    /** Checks whether the user has a LogPay account; the PayPal list asks to check again. */
    val userHasLogPayAccount = UserHasLogPayAccountAction(apiService)

    /** Fetches the client token that the PayPal flows start with. */
    val paypalClientTokenProvider = PaypalClientTokenProvider(apiService)

    private val paymentProcessor = LogPayAccountResolver(bootstrapService, userHasLogPayAccount)
    private val purchaseAction: PurchaseAction =
        PayPalPurchaser(GetPaypalSecureElementAction(context.applicationContext, paypalClientTokenProvider))

    /** Buys a service-credit package (the credits screen). */
    val purchaseCreditPackage: RangeFetcher = PurchaseCreditPackage(purchaseAction, apiService)

    /** Tips a ride (the tipping dialog). */
    val createTip: ItemFetcherById = CreateTip(apiService, purchaseAction)

    /** Buys a personal discount (the personal discounts screen). */
    val purchaseWelsaVik: Scheduler = WelsaVikPurchase(purchaseAction, apiService)

    /** Buys a ride for its chosen passengers. */
    val purchaseRide: PurchaseService = PurchaseRepository(purchaseAction, apiService)

    /** Buys a ticketing product for a ride. */
    val purchaseTicketingProduct: TicketingProductPurchaser = PurchaseTicketingProduct(purchaseAction, apiService)

    /** Renews a ticketing voucher. */
    val renewVoucher: TypedFetcher = VoucherRenewalRepository(purchaseAction, apiService)

    /** Books at its owner's version, and again at the current one after a conflict. */
    val purchaseBooking: PaymentSubmitter = BookingPurchaser(purchaseAction, apiService)

    /** Removes a stored payment method (the PayPal list). */
    val removePaymentMethod: NameFetcher = PaymentMethodDetailsProvider(streamRepository)

    /** Gives the nonce of a new PayPal account (adding PayPal). */
    val payPalBrowserFlow: PayPalBrowserFlow = BraintreePayPalBrowserFlow()

    /** Stores the PayPal account of a nonce on the backend (adding PayPal). */
    internal val paymentNonceCreator = PaymentNonceCreator(streamRepository)

    override fun paymentProcessor(): PaymentProcessor = paymentProcessor

    override fun iokiService(): IokiService = apiService

    override fun purchaseServiceCreditsAction(): RangeFetcher = purchaseCreditPackage

    override fun streamPaymentMethodsAction(): Provider = paymentMethods

    override fun addPaymentMethodScreenAction(): PaymentProcessor = paymentProcessor

    override fun removePaymentMethodAction(): NameFetcher = removePaymentMethod

    override fun selector(): Selector = PreferredPaymentMethodSaver(preferredPaymentMethodRepository)

    override fun provider(): Provider = paymentMethods

    override fun paymentConfig(): PaymentConfig = PaymentConfig()

    override fun paymentMethodFormatter(): PaymentMethodFormatterContract = paymentMethodFormatter

    override fun formatMoneyAction(): FormatMoneyAction = formatMoneyAction

    override fun findPreferredPaymentMethodAction(): PaymentMethodSelector =
        PreferredPaymentMethodSelector(preferredPaymentMethodRepository)

    override fun itemFetcher(): ItemFetcher = AllowedPaymentMethodTypes(bootstrapService)

    override fun dataSource(): DataSource = DataSource { paymentMethods().asFlow() }

    override fun paymentData(): PaymentData = PaymentData(findPreferredPaymentMethodAction())

    companion object {

        /** The app's payment objects; the app's start sets it before any screen asks. */
        lateinit var instance: PaymentCoreComponent
    }
}
