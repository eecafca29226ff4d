/*
 * Pairs one value with the current instant, the resources and the formatters, so mapping code can
 * turn a ride state or signal into display text from a single argument.
 */
package app.ride.status

import android.content.res.Resources
import app.address.AddressFormatter
import app.payment.FormatMoneyAction
import app.payment.PaymentMethodFormatterContract
import app.time.DateFormatter
import app.time.TimeRangeFormatter
import java.time.Instant

/**
 * Because `T` is declared `out`, a context holding a subtype of a state can be passed where a
 * context of the wider type is expected.
 */
internal class RideStatusContext<out T>(
  val value: T,
  val now: Instant,
  val resources: Resources,
  val timeFormatter: DateFormatter,
  val timeRangeFormatter: TimeRangeFormatter,
  val addressFormatter: AddressFormatter,
  val formatMoneyAction: FormatMoneyAction,
  val formatPaymentMethodAction: PaymentMethodFormatterContract,
)
