package tipping

import com.squareup.moshi.Json
import message.ErrorMessage
import payments.Money

/** The bounds of a tip and the three tips offered. [maximumMoney] is null when there is no upper bound. */
data class TipData(
    @Json(name = "minimum_money") val minimumMoney: Money,
    @Json(name = "maximum_money") val maximumMoney: Money?,
    @Json(name = "first_tip") val firstTip: Money,
    @Json(name = "second_tip") val secondTip: Money,
    @Json(name = "third_tip") val thirdTip: Money,
)

/** Which tip is chosen: one of the three offered, or [None] for the custom amount. */
enum class TipChoice { None, First, Second, Third }

internal data class LoadedTipData(val tipData: TipData) : TippingEvent()

internal data class TipDataLoadingFailed(val message: ErrorMessage?) : TippingEvent()

/** Tells the screen to show [message]. */
data class ShowErrorMessage(val message: ErrorMessage)

/** Tells the screen that tipping is over. */
data class TipDone(val isSuccessful: Boolean)
