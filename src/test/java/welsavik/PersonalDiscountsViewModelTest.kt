package welsavik

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import app.payment.PaymentCoreComponent
import app.time.Time
import discounts.GetAvailablePersonalDiscountsAction
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import message.ErrorMessage
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import payments.PaymentMethod
import resources.StringRes
import screen.BackendTest
import screen.waitFor
import java.time.Instant
import java.time.YearMonth

/** The personal-discounts view model, built from the app's payment objects, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class PersonalDiscountsViewModelTest : BackendTest() {

    private val card = PaymentMethod.CreditCardMethod("card-1", "Visa 4242", YearMonth.of(2027, 4))
    private val scope = MainScope()
    private val backs = mutableListOf<Unit>()
    private val viewModel by lazy {
        val payments = PaymentCoreComponent.instance
        val time = Time.create()
        PersonalDiscountsViewModel(
            GetAvailablePersonalDiscountsAction(payments.iokiService()), payments.formatMoneyAction(),
            payments.purchaseWelsaVik, time.dateFormatter(), time.timeProvider(),
        )
    }

    @After
    fun tearDown() = scope.cancel()

    private fun content(): BuyCreditsUiState.Content {
        waitFor { viewModel.uiState.value is BuyCreditsUiState.Content }
        return viewModel.uiState.value as BuyCreditsUiState.Content
    }

    /** The messages that the screen reported as shown. */
    private fun shownErrors() = ShadowLog.getLogsForTag("BuyCreditsAnalyticsSink").map { it.msg }

    private fun start(): BuyCreditsUiState.Content {
        scope.launch { viewModel.uiState.collect {} }
        scope.launch { viewModel.backEvents.collect { backs += it } }
        return content()
    }

    private fun buy() {
        viewModel.onPaymentMethodSelected(card)
        waitFor { shownErrors().isNotEmpty() || backs.isNotEmpty() }
    }

    @Test
    fun buysTheSelectedDiscountAndGoesBackOnlyOncePaid() {
        val discount = start().selectedDiscount!!
        val context = ApplicationProvider.getApplicationContext<Context>()
        assertEquals(listOf("Monthly discount", "€19.90"), listOf(discount.title, discount.price.resolve(context)))
        assertTrue(content().isBuyEnabled)
        viewModel.onDateSelected(Instant.parse("2030-05-01T10:00:00Z"))
        waitFor { content().selectedDiscount!!.expiryText?.resolve(context) == "5/1/30" }

        buy()
        assertTrue(backs.isEmpty() && "The payment was refused." in shownErrors().single())
        assertFalse(content().isProcessing)
        backend.purchasesPaid = true
        ShadowLog.reset()
        buy()
        assertEquals(listOf(Unit), backs)
        assertTrue(shownErrors().isEmpty())
    }

    @Test
    fun withoutASelectionNothingIsBought() {
        start()
        viewModel.onDiscountSelected(null)
        waitFor { !content().isBuyEnabled }
        assertEquals(emptyList<String>(), requestsDuring { buy() })
        assertEquals(listOf("Error shown: ${ErrorMessage.fromRes(StringRes.genericError)}"), shownErrors())
    }
}
