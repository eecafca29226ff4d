/*
 * The discounts view model runs with a collector keeping uiState subscribed, and the test waits
 * for Content. It then clears the selection and picks a card. It checks that the card choice sends
 * no request to the backend and that the first error on BuyCreditsAnalyticsSink is the generic
 * error message.
 */
package welsavik

import analytics.BuyCreditsAnalyticsSink
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import message.ErrorMessage
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import payments.PaymentMethod
import resources.StringRes
import screen.BackendTest
import screen.waitFor
import java.time.YearMonth

/** The personal-discounts view model's rule that nothing is bought without a selection. */
@RunWith(RobolectricTestRunner::class)
class PersonalDiscountsViewModelTest : BackendTest() {

    @Test
    fun withoutASelectionNothingIsBought() {
        val viewModel = PersonalDiscountsViewModelFactory.create(TippingState::class.java)
        val scope = MainScope()
        val errors = mutableListOf<ErrorMessage>()
        // An empty collector keeps uiState subscribed for the whole test. scope.cancel at the end
        // stops it along with the errors collector.
        scope.launch { viewModel.uiState.collect {} }
        // first() takes a single error and then ends, so errors holds at most one entry.
        scope.launch { errors += BuyCreditsAnalyticsSink.errors.first() }
        waitFor { viewModel.uiState.value is BuyCreditsUiState.Content }
        viewModel.onDiscountSelected(null)
        val card = PaymentMethod.CreditCardMethod("card-1", "Visa 4242", YearMonth.of(2027, 4))
        // The empty request list shows that choosing a card without a selected discount sends
        // nothing to the backend.
        assertEquals(emptyList<String>(), requestsDuring { viewModel.onPaymentMethodSelected(card); waitFor { errors.isNotEmpty() } })
        assertEquals(listOf(ErrorMessage.fromRes(StringRes.genericError)), errors)
        scope.cancel()
    }
}
