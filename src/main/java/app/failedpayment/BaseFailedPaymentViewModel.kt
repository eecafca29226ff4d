package app.failedpayment

import android.content.Intent
import androidx.lifecycle.ViewModel
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.CompositeDisposable
import message.ErrorMessage
import payments.ItemType
import payments.PaymentMethod

/**
 * What the failed-payment screen reads and calls. Subscriptions added to [disposables] end when
 * the view model is cleared.
 */
abstract class BaseFailedPaymentViewModel : ViewModel() {

    private val disposables = CompositeDisposable()

    protected fun disposables(): CompositeDisposable = disposables

    abstract fun paymentCompleted(): Single<Unit>

    /** The item type to offer payment methods for, once pay is clicked. */
    abstract fun choosePaymentMethod(): Single<ItemType>

    abstract fun messages(): Observable<ErrorMessage>

    /** The client secret of a payment that the user has to authenticate. */
    abstract fun stripeAuthentication(): Single<String>

    abstract fun listItems(): Single<List<FailedPaymentListItem>>

    abstract fun itemCount(): Single<Int>

    abstract fun formattedAmount(): Single<ErrorMessage>

    abstract fun loading(): Observable<Boolean>

    abstract fun onClick(clickEvent: FailedPaymentClickEvent)

    abstract fun onPaymentMethodSelected(paymentMethod: PaymentMethod)

    abstract fun onActivityResult(requestCode: Int, data: Intent?)

    override fun onCleared() {
        disposables.dispose()
    }
}
