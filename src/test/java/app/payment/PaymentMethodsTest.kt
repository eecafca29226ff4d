/*
 * Covers how the payment component handles stored payment methods. It checks how backend records
 * become app methods, and how removals, nonce-created accounts and refreshes reach the stream. It
 * also checks which method is preferred, where adding a method leads for Stripe and LogPay users,
 * and which kinds a purchase allows. Records are put straight into the backend's map keyed by id.
 * They are read back by awaiting the first non-null value of a provider flow. Extra
 * PaymentCoreComponent instances built over a fixed bootstrap vary the provider.
 */
package app.payment

import app.payment.PaymentProcessor.PaymentMethod.CreditCard
import app.payment.PaymentProcessor.PaymentMethod.Paypal
import app.payment.PaymentProcessor.PaymentMethod.Sepa
import bootstrap.BootstrapRepository
import com.dormeria.lib.api.v1.models.ApiBootstrapResponse
import com.dormeria.lib.api.v1.models.ApiPaymentMethodResponse
import com.dormeria.lib.api.v1.models.ApiProvider
import com.dormeria.lib.api.v1.models.ApiUser
import errors.OperationError
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.rx3.await
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import paymentdata.StreamRepository
import payments.ItemType
import payments.PaymentMethod
import payments.PaymentMethod.PaymentMethodKind
import paymentsetup.CardDestination
import paymentsetup.PaymentOption
import paymentsetup.PaypalDestination
import paymentsetup.SepaDestination
import paymentsetup.StripeDestination
import paymenttypes.ProviderMethod
import paymenttypes.ProviderPaymentKind
import result.ActionResult
import java.time.YearMonth

/** The user's stored payment methods, the preferred one, where to add one, and the kinds a purchase allows. */
class PaymentMethodsTest : PaymentBackendTest() {

    private val card = PaymentMethod.CreditCardMethod("card-1", "(Visa*4242)", YearMonth.of(2030, 3))

    /**
     * Keys each record by its id; the !! fails for a record without one.
     */
    private fun store(vararg methods: ApiPaymentMethodResponse) = methods.forEach { backend.paymentMethods[it.id!!] = it }

    /**
     * Awaits the first non-null list from the provider: by default the component's own, otherwise
     * one built over a separate StreamRepository.
     */
    private fun stored(provider: Provider = payments.provider()) = await { provider().filterNotNull().first() }

    /**
     * A separate component whose BootstrapRepository always answers the given bootstrap, null
     * included, over the test app and API.
     */
    private fun paymentsWith(bootstrap: ApiBootstrapResponse?) =
        PaymentCoreComponent(context, api, BootstrapRepository { bootstrap }, MainScope())

    @Test
    fun storedMethodsStreamAsTheAppKnowsThem() {
        store(
            ApiPaymentMethodResponse("card-1", "card", "(Visa*4242)", 3, 2030),
            ApiPaymentMethodResponse("card-2", "card", "(Visa*1111)", null, null),
            ApiPaymentMethodResponse("paypal-1", "paypal", "me@example.com", null, null),
            ApiPaymentMethodResponse("sepa-1", "sepa_debit", "DE89", null, null),
            ApiPaymentMethodResponse("cash-1", "cash", "Cash", null, null),
            ApiPaymentMethodResponse("coin-1", "bitcoin", "Coins", null, null),
        )
        // Only four of the six records come through. The card with an expiry becomes a
        // CreditCardMethod, while the card without one and the bitcoin record are left out. PayPal
        // keeps its id and email, SEPA becomes the single SepaMethod, and cash becomes a wallet.
        val expected = listOf(card, PaymentMethod.PaypalEntity("paypal-1", "me@example.com"), PaymentMethod.SepaMethod,
            PaymentMethod.WalletMethod("Cash", PaymentMethodKind.CASH))
        assertEquals(expected, stored())
    }

    @Test
    fun changesToTheStoredMethodsReachTheStream() {
        store(ApiPaymentMethodResponse("card-1", "card", "(Visa*4242)", 3, 2030))
        assertEquals(listOf(card), stored())
        assertEquals(ActionResult.Success(Unit), await { payments.removePaymentMethod("card-1") })
        // The removal reaches the stream asynchronously, so the test polls until the list is
        // empty.
        waitFor { stored().isEmpty() }
        // A second removal of the same id fails with the backend's not_found code.
        val missing = await { payments.removePaymentMethod("card-1") } as ActionResult.Failure
        assertEquals("not_found", missing.error.apiError?.code)

        val repository = StreamRepository(api, MainScope())
        val creator = PaymentNonceCreator(repository)
        // A blank nonce is refused by the backend with invalid_nonce.
        assertEquals("invalid_nonce", ((await { creator.request(" ", "device-data").await() } as ActionResult.Failure).error as OperationError).apiError?.code)
        val account = (await { creator.request("nonce-1", "device-data").await() } as ActionResult.Success).value
        // The earlier card was removed, so the created account is the only entry in a stream over
        // the same repository.
        assertEquals(listOf(account), stored(StreamRepositoryAdapter(repository)))
        store(ApiPaymentMethodResponse("card-1", "card", "(Visa*4242)", 3, 2030))
        // A card written straight into the backend appears only after this explicit refresh, which
        // makes two entries.
        PaymentMethodRefresher(repository)()
        waitFor { stored(StreamRepositoryAdapter(repository)).size == 2 }
    }

    @Test
    fun preferredMethodIsTheLatestSelectedOneOnOffer() {
        payments.selector().select(PaymentMethod.SepaMethod)
        payments.selector().select(card)
        // The latest selection, the card, wins while it is offered; when the card is missing, SEPA
        // is expected from the two offered.
        val preferred = payments.findPreferredPaymentMethodAction()
        assertEquals(card, preferred(listOf(PaymentMethod.SepaMethod, card)))
        assertEquals(PaymentMethod.SepaMethod, preferred(listOf(PaymentMethod.SepaMethod, PaymentMethod.PaypalMethod)))
        // Called directly with false, the rule gives null even though SEPA is offered.
        assertEquals(null, preferred.selectPreferredPaymentMethod(listOf(PaymentMethod.SepaMethod), false))
    }

    @Test
    fun addingAMethodOpensTheStripeScreensForAStripeUser() {
        // For the default Stripe user, a card leads to StripeDestination and SEPA to a
        // SepaDestination. PayPal fails with UnitOutcome, as a card does when the bootstrap is
        // null.
        val add = { method: PaymentProcessor.PaymentMethod -> await { payments.paymentProcessor()(method) } }
        assertEquals(ActionResult.Success(StripeDestination), add(CreditCard))
        assertTrue((add(Sepa) as ActionResult.Success).value is SepaDestination)
        assertEquals(ActionResult.Failure(OperationError.UnitOutcome), add(Paypal))
        assertEquals(ActionResult.Failure(OperationError.UnitOutcome), await { paymentsWith(null).paymentProcessor()(CreditCard) })
    }

    @Test
    fun addingAMethodForALogPayUserDependsOnTheirAccount() {
        // Switches the backend's user to LogPay; the component reads this bootstrap for the adds
        // below.
        backend.bootstrap = backend.bootstrap.copy(user = ApiUser(ApiProvider.Type.LOGPAY))
        val add = { method: PaymentProcessor.PaymentMethod -> await { payments.paymentProcessor()(method) } }
        assertTrue((add(CreditCard) as ActionResult.Success).value is CardDestination)
        assertEquals(ActionResult.Success(PaypalDestination), add(Paypal))
        backend.hasLogPayAccount = true
        // Once the user has a LogPay account, SEPA leads to a SEPA debit PaymentOption.
        assertEquals(ActionResult.Success(PaymentOption(PaymentOption.Kind.SEPA_DEBIT)), add(Sepa))
    }

    @Test
    fun purchasesAllowTheKindsTheProviderOffers() {
        val allowed = { payments: PaymentCoreComponent, type: ItemType -> await { payments.itemFetcher().fetchByType(type) } }
        // The default bootstrap allows card, SEPA debit and service credits for rides.
        assertEquals(setOf(PaymentMethodKind.CARD, PaymentMethodKind.SEPA_DEBIT, PaymentMethodKind.SERVICE_CREDITS),
            allowed(payments, ItemType.RIDE))

        val logPay = backend.bootstrap.provider.copy(
            ridePaymentMethods = setOf(ProviderMethod.CASH, ProviderMethod.PSP_PROVIDED, ProviderMethod.POS_PAYMENT, ProviderMethod.SERVICE_CREDITS),
            tipPaymentMethods = setOf(ProviderMethod.PUBLIC_TRANSPORT_TICKET, ProviderMethod.UNSUPPORTED),
            pspType = ApiProvider.PspType.LOGPAY,
            logpayPaymentMethodTypes = setOf(ProviderPaymentKind.PAYPAL, ProviderPaymentKind.CARD),
            features = ApiProvider.Features(isServiceCreditsEnabled = false),
        )
        val logPayPayments = paymentsWith(backend.bootstrap.copy(provider = logPay))
        // Rides allow cash, in-vehicle payment, and the card and PayPal kinds listed for LogPay.
        // Service credits, disabled in the features, are absent.
        assertEquals(setOf(PaymentMethodKind.CASH, PaymentMethodKind.CARD, PaymentMethodKind.PAYPAL, PaymentMethodKind.IN_VEHICLE),
            allowed(logPayPayments, ItemType.RIDE))
        // Neither tip method yields a kind, so tips allow nothing.
        assertEquals(emptySet<PaymentMethodKind>(), allowed(logPayPayments, ItemType.TIP))
        assertEquals(setOf(PaymentMethodKind.CARD, PaymentMethodKind.PAYPAL), allowed(logPayPayments, ItemType.FAILED_PAYMENTS))
        val stripeWithoutTypes = paymentsWith(backend.bootstrap.copy(provider = backend.bootstrap.provider.copy(stripePaymentMethodTypes = null)))
        // Without Stripe method types, only service credits remain for rides; with no bootstrap at
        // all, nothing is allowed.
        assertEquals(setOf(PaymentMethodKind.SERVICE_CREDITS), allowed(stripeWithoutTypes, ItemType.RIDE))
        assertEquals(emptySet<PaymentMethodKind>(), allowed(paymentsWith(null), ItemType.RIDE))
    }
}
