/*
 * Runs each of the payment component's purchases against the test backend, which refuses payment
 * until its purchasesPaid flag is set. Each test then checks what the purchase returns and what
 * the backend stored. Refusals come back as UnknownError, Failure or an Error result, depending on
 * the purchase, carrying the backend's message. A PayPal tip must stop after fetching a client
 * token. A component pointed at a closed local port must report connection errors.
 */
package app.payment

import androidx.fragment.app.FragmentActivity
import app.di.ApiClient
import bootstrap.BootstrapRepository
import com.dormeria.lib.api.v1.models.ApiPassengerSelectionRequest
import com.dormeria.lib.api.v1.models.ApiRideResponse
import com.dormeria.lib.api.v1.models.ApiTicketingVoucherResponse
import com.dormeria.lib.api.v1.models.ApiWelsaVikResponse
import environment.Environment
import errors.OperationError
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.rx3.await
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import payments.PaymentMethod
import result.ActionResult
import java.net.ServerSocket
import java.time.Instant
import java.time.YearMonth

/** Each purchase answers unpaid until the backend takes the payment, and reports failed connections and PayPal steps. */
class PurchasesTest : PaymentBackendTest() {

    private val card = PaymentMethod.CreditCardMethod("card-1", "(Visa*4242)", YearMonth.of(2030, 1))
    /**
     * The expected refusal has no error code and the backend's message in its list; it is compared
     * after withoutMessage clears the code of the actual result.
     */
    private val unpaid = PurchaseResult.UnknownError(null, listOf("The payment was refused."))

    /**
     * Creates ride-1, which the tip, ride and ticketing purchases refer to.
     */
    private fun seedRide() {
        backend.rides["ride-1"] = ApiRideResponse("ride-1", "product-1", null)
    }

    /**
     * Clears the errorCode of an UnknownError so comparisons ignore it; any other result is
     * returned unchanged.
     */
    private fun PurchaseResult.withoutMessage() = if (this is PurchaseResult.UnknownError) copy(errorCode = null) else this

    @Test
    fun creditPackageIsBoughtOnlyOncePaid() {
        // The same call is made before and after the backend is marked paid.
        val buy = { await { payments.purchaseCreditPackage.fetchRange(1000, 1000, card).await() } }
        assertEquals(unpaid, buy().withoutMessage())
        backend.purchasesPaid = true
        assertEquals(PurchaseResult.Success(Unit), buy())
    }

    @Test
    fun tipIsCreatedOncePaid() {
        seedRide()
        backend.purchasesPaid = true
        assertEquals(PurchaseResult.Success(Unit), await { payments.createTip.fetchItem("ride-1", 200, card).await() })
    }

    @Test
    fun personalDiscountIsBoughtOncePaid() {
        val buy = { await { payments.purchaseWelsaVik.scheduleAt("discount-type-1", card, Instant.EPOCH).await() } }
        val refused = buy() as PurchaseResult.UnknownError
        assertEquals(listOf("The payment was refused."), refused.errorMessages)
        assertEquals("The payment was refused.", refused.message?.resolve(context))
        backend.purchasesPaid = true
        assertEquals("Monthly discount", ((buy() as PurchaseResult.Success).value as ApiWelsaVikResponse).k())
    }

    @Test
    fun rideIsBoughtForTheChosenSeatsOncePaid() {
        seedRide()
        val buy = { method: PaymentMethod? ->
            await { payments.purchaseRide.fetchPage(method, "ride-1", listOf(ApiPassengerSelectionRequest("adult", 2)), 4, 4).await() }
        }
        // Without a payment method, the ride purchase yields an UnknownError; only the result's
        // class is compared.
        assertEquals(PurchaseResult.UnknownError::class, buy(null)::class)
        backend.purchasesPaid = true
        // The two adult seats requested are what both the returned ride and the backend's stored
        // ride count.
        assertEquals(2, ((buy(card) as PurchaseResult.Success).value as ApiRideResponse).passengerCount)
        assertEquals(2, backend.rides.getValue("ride-1").passengerCount)
    }

    @Test
    fun ticketingProductGivesItsVoucherOncePaid() {
        seedRide()
        val buy = { await { payments.purchaseTicketingProduct.purchaseTicketingProduct("ride-1", "product-1", mapOf("zone" to "A"), emptyMap(), card) } }
        assertEquals("The payment was refused.", (buy() as TicketingProductPurchaser.Result.Error).message.resolve(context))
        backend.purchasesPaid = true
        val voucher = (buy() as TicketingProductPurchaser.Result.Success).voucher
        // The returned voucher is the one now attached to the ride in the backend.
        assertEquals(listOf(voucher), backend.rides.getValue("ride-1").ticketingVouchers.map { it.voucher })
    }

    @Test
    fun voucherIsRenewedOncePaid() {
        backend.vouchers["voucher-1"] = ApiTicketingVoucherResponse("voucher-1", ApiTicketingVoucherResponse.Status.CANCELLED)
        val renew = { await { payments.renewVoucher.fetchWithType("voucher-1", card) } }
        // While unpaid, the cancelled voucher is not renewed; once paid, its id is returned and
        // its status becomes ISSUED.
        assertTrue(renew() is ActionResult.Failure<*>)
        backend.purchasesPaid = true
        assertEquals(ActionResult.Success("voucher-1"), renew())
        assertEquals(ApiTicketingVoucherResponse.Status.ISSUED, backend.vouchers.getValue("voucher-1").status)
    }

    @Test
    fun bookingRetriesAConflictWithTheOwnersCurrentVersion() {
        backend.versions["owner-1"] = 1
        // The amount is the version tried first; the stand-in's is 1, so the first attempt conflicts.
        val refused = await { payments.purchaseBooking.submit("owner-1", "EUR", 0, null) } as ActionResult.Failure<*>
        // Even after the conflict is retried, the unpaid attempt ends with payment_required.
        assertEquals("payment_required", (refused.error as OperationError).apiError?.code)
        backend.purchasesPaid = true
        assertEquals(ActionResult.Success(Unit), await { payments.purchaseBooking.submit("owner-1", "EUR", 0, null) })
        assertEquals(ActionResult.Success(Unit), await { payments.purchaseBooking.submit("owner-1", "EUR", 0, card) })
        // Only the two paid submissions raised the version, from 1 to 2 and then from 2 to 3.
        assertEquals(3, backend.versions["owner-1"])
        // Each of the three submissions makes two POSTs. It starts at version 0, conflicts with
        // the stored 1 or 2, and retries with that current version, which gives six in all.
        assertEquals(6, backend.requests.count { it == "POST owners/owner-1/bookings" })
    }

    @Test
    fun payPalPurchaseIsUnpaidWithoutBraintreesServers() {
        seedRide()
        backend.purchasesPaid = true
        // Even with the paid flag set, a PayPal tip fetches a client token and ends unpaid without
        // posting the tip.
        val tip = await { payments.createTip.fetchItem("ride-1", 200, PaymentMethod.PaypalEntity("paypal-1", "PayPal")).await() }
        assertEquals(PurchaseResult.UnknownError::class, tip::class)
        assertTrue("GET paypal/client_token" in backend.requests)
        assertFalse(backend.requests.any { it.endsWith("/tips") })
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // Under Robolectric, the PayPal dialog given a client token ends in its error state.
        assertEquals(DialogPresenter.DialogState.ErrorState.INSTANCE, await { PayPalTokenizer().showDialog(activity, "client-token") })
    }

    @Test
    fun withoutAConnectionPurchasesReportIt() {
        // Binds and releases an ephemeral port, so nothing is listening there when the offline
        // client connects.
        val port = ServerSocket(0).use { it.localPort }
        Environment.choose(context, "http://127.0.0.1:$port/")
        val offline = ApiClient(context).apiService()
        Environment.choose(context, "")
        val payments = PaymentCoreComponent(context, offline, BootstrapRepository { null }, MainScope())
        assertEquals(PurchaseResult.ConnectivityError, await { payments.createTip.fetchItem("ride-1", 200, card).await() })
        assertEquals(PurchaseResult.ConnectivityError,
            await { payments.purchaseWelsaVik.scheduleAt("discount-type-1", card, Instant.EPOCH).await() })
        // The booking reports the failure as OperationError.Connectivity rather than a
        // PurchaseResult.
        val booking = await { payments.purchaseBooking.submit("owner-1", "EUR", 0, null) }
        assertEquals(ActionResult.Failure(OperationError.Connectivity), booking)
        val ticket = await { payments.purchaseTicketingProduct.purchaseTicketingProduct("ride-1", "product-1", emptyMap(), emptyMap(), card) }
        // The ticketing purchase turns the connection failure into this user-facing message.
        assertEquals("No connection. Please try again.", (ticket as TicketingProductPurchaser.Result.Error).message.resolve(context))
    }
}
