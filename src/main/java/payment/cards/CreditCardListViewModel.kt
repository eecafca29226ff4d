/*
 * Holds the credit card screen's state as LiveData: the cards, a loading flag, error messages and
 * one-shot navigation events. On creation it collects the payment method stream, keeps only the
 * credit cards and formats each expiry. When the stream ends it clears loading and posts a load
 * error. Tapping add asks the payment processor for the credit card add screen. It then emits that
 * screen as an event, or posts the failure's message.
 */
package payment.cards

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.payment.PaymentProcessor
import app.payment.Provider
import flowutils.asFlow
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.launch
import message.ErrorMessage
import observers.Event
import paymentsetup.DestinationKind
import payments.PaymentMethod
import result.ActionResult

/** A stored credit card as the list shows it. */
data class CreditCardListEntry(val id: String, val description: String, val expiry: String)

/** The user's credit cards, and the way to the screen that adds one. */
class CreditCardListViewModel(
    streamPaymentMethodsAction: Provider,
    private val addPaymentMethodScreenAction: PaymentProcessor,
) : ViewModel() {

    private val _cards = MutableLiveData<List<CreditCardListEntry>>()
    private val _isLoading = MutableLiveData(true)
    private val _errors = MutableLiveData<ErrorMessage>()
    /**
     * Each destination is wrapped in an Event, so an observer that takes it through observeEvents
     * gets it only once, even when it observes again.
     */
    private val _navigationEvents = MutableLiveData<Event<DestinationKind>>()

    val cards: LiveData<List<CreditCardListEntry>> = _cards
    val isLoading: LiveData<Boolean> = _isLoading
    val errors: LiveData<ErrorMessage> = _errors
    val navigationEvents: LiveData<Event<DestinationKind>> = _navigationEvents

    init {
        viewModelScope.launch {
            streamPaymentMethodsAction().asFlow().collect { methods ->
                _cards.value = methods.filterIsInstance<PaymentMethod.CreditCardMethod>().map {
                    // A card expiring in March 2027 shows as 03/27.
                    CreditCardListEntry(it.id, it.description, it.expiry.format(EXPIRY_FORMAT))
                }
                _isLoading.value = false
            }
            // The stream ends only when its load failed.
            _isLoading.value = false
            _errors.value = ErrorMessage.fromRes(R.string.payment_methods_load_error)
        }
    }

    fun onAddCardClicked() {
        _isLoading.value = true
        viewModelScope.launch {
            when (val result = addPaymentMethodScreenAction(PaymentProcessor.PaymentMethod.CreditCard)) {
                is ActionResult.Success -> _navigationEvents.value = Event(result.value)
                is ActionResult.Failure -> _errors.value = result.error.nonLocalizedDescription
            }
            // The flag is cleared after both a success and a failure, which ends the loading shown
            // on click.
            _isLoading.value = false
        }
    }

    private companion object {
        val EXPIRY_FORMAT: DateTimeFormatter = DateTimeFormatter.ofPattern("MM/yy")
    }
}
