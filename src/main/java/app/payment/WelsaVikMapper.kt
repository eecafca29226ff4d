/*
 * Turns discount records into pairs of title text and description text, all as ErrorMessage
 * values. There are two inputs: domain Discount objects, and ApiWelsaVikResponse records read
 * through their accessor methods. Each public entry point first keeps only certain records, then
 * dispatches on a validity type to a builder. The builder formats the title and a description made
 * of an optional valid-until date and an amount line. When a field the validity type needs is
 * null, the builder logs an error and falls back to the plain name as the title, with only the
 * amount line as the description. Money is rendered by formatMoneyAction and dates by
 * timeFormatter.
 */
package app.payment

import kotlinx.datetime.toJavaInstant
import payments.Money
import com.dormeria.lib.api.v1.models.ApiWelsaVikResponse
import discount.Discount
import logging.Log
import logging.LogLevel
import res.R
import message.ErrorMessage
import app.time.DateFormatter
import app.time.TimeProvider
import util.ifAllNotNull
import util.ifBothNotNull

/**
 * Builds a title and description pair for each personal discount. The Discount path and the
 * ApiWelsaVikResponse path use the same resources and fallbacks, so a text change has to
 * be made in both.
 */
class WelsaVikMapper(
    private val timeFormatter: DateFormatter,
    private val timeProvider: TimeProvider,
    private val formatMoneyAction: FormatMoneyAction
) : ListFilters {

    /**
     * A single non-null line is returned unchanged, and two nulls give null. Two lines are joined
     * through the format "%s\n%s", so the first argument always ends up above the second.
     */
    private fun joinDescriptions(first: ErrorMessage?, second: ErrorMessage?): ErrorMessage? {
        return when {
            first == null && second == null -> null
            first == null -> second
            second == null -> first
            else -> ErrorMessage.fromString("%s\n%s", first, second)
        }
    }

    /**
     * Reads only the amount field that matches amountType. If that field is null, or the type is
     * UNSUPPORTED, there is no amount line, and a description built only from it ends up null.
     * RELATIVE passes relativeAmount through toInt, while the three money types go through
     * formatMoneyAction with their amount and currency.
     */
    private fun Discount.buildValueText(): ErrorMessage? {
        return when (amountType) {
            Discount.AmountType.RELATIVE -> relativeAmount?.let { amount ->
                ErrorMessage.fromResource(R.string.discount_value_relative, amount.toInt())
            }

            Discount.AmountType.FIXED_PER_PASSENGER -> fixedPerPassengerAmount?.let { amount ->
                ErrorMessage.fromResource(R.string.discount_value_fixed_per_passenger, formatMoneyAction(Money(amount.amount, amount.currency)))
            }

            Discount.AmountType.ABSOLUTE -> absoluteAmount?.let { amount ->
                ErrorMessage.fromResource(R.string.discount_value_absolute, formatMoneyAction(Money(amount.amount, amount.currency)))
            }

            Discount.AmountType.FIXED_PER_RIDE -> fixedPerRideAmount?.let { amount ->
                ErrorMessage.fromResource(R.string.discount_value_fixed_per_ride, formatMoneyAction(Money(amount.amount, amount.currency)))
            }

            Discount.AmountType.UNSUPPORTED -> null
        }
    }

    /**
     * Uses the same amount selection as buildValueText, switching on d() and reading j(), e(), a()
     * or f(). Money values are built from the amount's a() and b().
     */
    private fun ApiWelsaVikResponse.buildResponseValueText(): ErrorMessage? {
        return when (d()) {
            ApiWelsaVikResponse.b_2.RELATIVE -> j()?.let { amount ->
                ErrorMessage.fromResource(R.string.discount_value_relative, amount.toInt())
            }

            ApiWelsaVikResponse.b_2.FIXED_PER_PASSENGER -> e()?.let { amount ->
                ErrorMessage.fromResource(R.string.discount_value_fixed_per_passenger, formatMoneyAction(Money(amount.a(), amount.b())))
            }

            ApiWelsaVikResponse.b_2.ABSOLUTE -> a()?.let { amount ->
                ErrorMessage.fromResource(R.string.discount_value_absolute, formatMoneyAction(Money(amount.a(), amount.b())))
            }

            ApiWelsaVikResponse.b_2.FIXED_PER_RIDE -> f()?.let { amount ->
                ErrorMessage.fromResource(R.string.discount_value_fixed_per_ride, formatMoneyAction(Money(amount.a(), amount.b())))
            }

            ApiWelsaVikResponse.b_2.UNSUPPORTED -> null
        }
    }

    /**
     * A null validUntil is logged but does not fail: the pair falls back to the plain name plus
     * the amount line. Otherwise the description puts the medium-style date, formatted with the
     * current time from timeProvider, above the amount line.
     */
    private fun Discount.buildTimeBasedPair(): Pair<ErrorMessage?, ErrorMessage?> {
        if (validUntil == null) {
            if (Log.isLoggable(LogLevel.ERROR)) {
                Log.error(this, "Backend sends us `validUntil` null, but it is required for an TIME based discount", null)
            }
        }
        return validUntil?.let { validUntilTimestamp ->
            val nameText = ErrorMessage.fromResource(R.string.discount_title_time_based, this.name)
            val validFor = ErrorMessage.fromResource(R.string.discount_valid_until, timeFormatter(validUntilTimestamp.toJavaInstant(), timeProvider.now(), DateFormatter.Style.DATE_MEDIUM))
            nameText to joinDescriptions(validFor, this.buildValueText())
        } ?: ErrorMessage.fromString(this.name) to this.buildValueText()
    }

    /**
     * Mirrors buildTimeBasedPair. n() is null-checked and then passed to timeFormatter without
     * conversion, and k() supplies the name in both the title and the fallback.
     */
    private fun ApiWelsaVikResponse.buildResponseTimeBasedPair(): Pair<ErrorMessage?, ErrorMessage?> {
        if (n() == null) {
            if (Log.isLoggable(LogLevel.ERROR)) {
                Log.error(this, "Backend sends us `validUntil` null, but it is required for an TIME based discount", null)
            }
        }
        return n()?.let { validUntilTimestamp ->
            val nameText = ErrorMessage.fromResource(R.string.discount_title_time_based, k())
            val validFor = ErrorMessage.fromResource(R.string.discount_valid_until, timeFormatter(validUntilTimestamp, timeProvider.now(), DateFormatter.Style.DATE_MEDIUM))
            nameText to joinDescriptions(validFor, this.buildResponseValueText())
        } ?: ErrorMessage.fromString(k()) to this.buildResponseValueText()
    }

    /**
     * The title's count is maximumUsages minus usages; for example, 5 and 2 give 3. Unlike the
     * time-based pair, the description is only the amount line. If either field is null, the
     * logged name-only fallback is used.
     */
    private fun Discount.buildUsageBasedPair(): Pair<ErrorMessage?, ErrorMessage?> {
        if (usages == null || maximumUsages == null) {
            if (Log.isLoggable(LogLevel.ERROR)) {
                Log.error(this, "Backend sends us `usages` or `maximumUsages` as null, but it is required for an USAGE based discount", null)
            }
        }
        return ifBothNotNull(usages, maximumUsages) { usages, maximumUsages ->
            ErrorMessage.fromResource(R.string.discount_title_usage, name, maximumUsages - usages) to this@buildUsageBasedPair.buildValueText()
        } ?: ErrorMessage.fromString(this.name) to this.buildValueText()
    }

    /**
     * Same as buildUsageBasedPair, with h() minus l() as the count and k() as the name.
     */
    private fun ApiWelsaVikResponse.buildResponseUsageBasedPair(): Pair<ErrorMessage?, ErrorMessage?> {
        if (l() == null || h() == null) {
            if (Log.isLoggable(LogLevel.ERROR)) {
                Log.error(this, "Backend sends us `usages` or `maximumUsages` as null, but it is required for an USAGE based discount", null)
            }
        }
        return ifBothNotNull(l(), h()) { usages, maximumUsages ->
            ErrorMessage.fromResource(R.string.discount_title_usage, k(), maximumUsages - usages) to this@buildResponseUsageBasedPair.buildResponseValueText()
        } ?: ErrorMessage.fromString(k()) to this.buildResponseValueText()
    }

    /**
     * Needs all three fields. The title combines the name and the remaining count (maximumUsages
     * 10 and usages 4 give 6), and the description joins the date above the amount line. Any null
     * among the three triggers the log and the name-only fallback.
     */
    private fun Discount.buildUsageAndTimePair(): Pair<ErrorMessage?, ErrorMessage?> {
        if (validUntil == null || usages == null || maximumUsages == null) {
            if (Log.isLoggable(LogLevel.ERROR)) {
                Log.error(this, "Backend sends us `validUntil`, `usages` or `maximumUsages` null, but it is required for an USAGE_AND_TIME based discount", null)
            }
        }
        return ifAllNotNull(validUntil, usages, maximumUsages) { validUntil, usages, maximumUsages ->
            val nameText = ErrorMessage.fromResource(R.string.discount_title_usage_and_time, name, maximumUsages - usages)
            val timeText = ErrorMessage.fromResource(R.string.discount_valid_until, timeFormatter(validUntil.toJavaInstant(), timeProvider.now(), DateFormatter.Style.DATE_MEDIUM))
            nameText to joinDescriptions(timeText, this@buildUsageAndTimePair.buildValueText())
        } ?: ErrorMessage.fromString(this.name) to this.buildValueText()
    }

    /**
     * Response counterpart of buildUsageAndTimePair: n(), l() and h() must all be non-null, with
     * h() minus l() as the count.
     */
    private fun ApiWelsaVikResponse.buildResponseUsageAndTimePair(): Pair<ErrorMessage?, ErrorMessage?> {
        if (n() == null || l() == null || h() == null) {
            if (Log.isLoggable(LogLevel.ERROR)) {
                Log.error(this, "Backend sends us `validUntil`, `usages` or `maximumUsages` null, but it is required for an USAGE_AND_TIME based discount", null)
            }
        }
        return ifAllNotNull(n(), l(), h()) { validUntil, usages, maximumUsages ->
            val nameText = ErrorMessage.fromResource(R.string.discount_title_usage_and_time, k(), maximumUsages - usages)
            val timeText = ErrorMessage.fromResource(R.string.discount_valid_until, timeFormatter(validUntil, timeProvider.now(), DateFormatter.Style.DATE_MEDIUM))
            nameText to joinDescriptions(timeText, this@buildResponseUsageAndTimePair.buildResponseValueText())
        } ?: ErrorMessage.fromString(k()) to this.buildResponseValueText()
    }

    /**
     * UNSUPPORTED is logged but still produces a pair from the plain name and amount line, so
     * unknown types are shown rather than dropped.
     */
    private fun Discount.toDisplayPair(): Pair<ErrorMessage?, ErrorMessage?> {
        return when (validityType) {
            Discount.ValidityType.UNSUPPORTED -> {
                if (Log.isLoggable(LogLevel.ERROR)) {
                    Log.error(this, "Unknown validity type '${this.validityType}' for discount: $name", null)
                }
                ErrorMessage.fromString(this.name) to this.buildValueText()
            }
            Discount.ValidityType.USAGE -> this.buildUsageBasedPair()
            Discount.ValidityType.TIME -> this.buildTimeBasedPair()
            Discount.ValidityType.USAGE_AND_TIME -> this.buildUsageAndTimePair()
        }
    }

    /**
     * Same dispatch keyed on o(). UNSUPPORTED is logged and shown with k() and the amount line.
     */
    private fun ApiWelsaVikResponse.toResponseDisplayPair(): Pair<ErrorMessage?, ErrorMessage?> {
        return when (o()) {
            ApiWelsaVikResponse.c_2.UNSUPPORTED -> {
                if (Log.isLoggable(LogLevel.ERROR)) {
                    Log.error(this, "Unknown validity type '${o()}' for discount: ${k()}", null)
                }
                ErrorMessage.fromString(k()) to buildResponseValueText()
            }
            ApiWelsaVikResponse.c_2.USAGE -> buildResponseUsageBasedPair()
            ApiWelsaVikResponse.c_2.TIME -> buildResponseTimeBasedPair()
            ApiWelsaVikResponse.c_2.USAGE_AND_TIME -> buildResponseUsageAndTimePair()
        }
    }

    /**
     * Keeps, in input order, only responses whose b() is PURCHASED or REFERRAL, and maps each to
     * its display pair. Other values are dropped before any formatting, and an empty input gives
     * an empty list.
     */
    override fun filterSupported(discounts: List<ApiWelsaVikResponse>): List<Pair<ErrorMessage?, ErrorMessage?>> {
        return if (discounts.isEmpty()) {
            emptyList()
        } else {
            discounts
                .filter { discount ->
                    discount.b() == ApiWelsaVikResponse.a_2.PURCHASED || discount.b() == ApiWelsaVikResponse.a_2.REFERRAL
                }
                .map { discount -> discount.toResponseDisplayPair() }
        }
    }

    /**
     * Keeps only discounts whose origin is OPERATOR_ASSIGNED and maps each, in order, to its
     * display pair. Every other origin produces no entry.
     */
    override fun filterDisabled(discounts: List<Discount>): List<Pair<ErrorMessage?, ErrorMessage?>> {
        return discounts
            .filter { discount -> discount.origin == Discount.Origin.OPERATOR_ASSIGNED }
            .map { discount -> discount.toDisplayPair() }
    }
}
