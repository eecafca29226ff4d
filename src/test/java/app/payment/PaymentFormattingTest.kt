/*
 * Checks the texts that the payment component's formatters give money, payment methods and
 * personal discounts, resolved against the Robolectric application context. Money is given in
 * minor units and scaled by each currency's fraction digits. Cards are shown by brand, masked last
 * digits and expiry. Discount responses are mapped to title and text pairs, and unsupported ones
 * are dropped.
 */
package app.payment

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import app.payment.PaymentMethodFormatterContract.FormatStyle.DETAILED
import app.time.DateFormatter
import app.time.SystemTimeProvider
import com.dormeria.lib.api.v1.models.ApiMoney
import com.dormeria.lib.api.v1.models.ApiWelsaVikResponse
import com.dormeria.lib.api.v1.models.ApiWelsaVikResponse.a_2
import com.dormeria.lib.api.v1.models.ApiWelsaVikResponse.b_2
import com.dormeria.lib.api.v1.models.ApiWelsaVikResponse.c_2
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import payments.Money
import payments.PaymentMethod
import java.time.Instant
import java.time.YearMonth

/** The texts that the app's formatters give money and payment methods. */
@RunWith(RobolectricTestRunner::class)
class PaymentFormattingTest {

    private val context: Context = ApplicationProvider.getApplicationContext()

    @Test
    fun moneyIsShownInMajorUnitsOfItsCurrency() {
        val format = { money: Money, withLabel: Boolean ->
            PaymentCoreComponent.instance.formatMoneyAction().format(money, withLabel).resolve(context)
        }
        // 1250 minor units of EUR, with two fraction digits, is 12.50; with the label flag set,
        // "Pay" is put in front.
        assertEquals("€12.50", format(Money(1250, "EUR"), false))
        assertEquals("Pay €12.50", format(Money(1250, "EUR"), true))
        // JPY has no fraction digits and KWD has three, so the same 1250 becomes 1,250 and 1.250.
        assertEquals("¥1,250", format(Money(1250, "JPY"), false))
        assertEquals("KWD1.250", format(Money(1250, "KWD"), false))
        // The code XXX makes formatting throw an IllegalArgumentException.
        assertThrows(IllegalArgumentException::class.java) { format(Money(1250, "XXX"), false) }
    }

    @Test
    fun paymentMethodsAreShownByName() {
        val formatter = PaymentCoreComponent.instance.paymentMethodFormatter()
        val card = PaymentMethod.CreditCardMethod("card-1", "(Visa*4242)", YearMonth.of(2030, 3))
        // Brand and last four digits are taken from the description, and the expiry is
        // month/two-digit year, so March 2030 gives 03/30.
        assertEquals("Visa •••• 4242, 03/30", formatter.format(card, DETAILED).resolve(context))
        // A description without digits leaves the masked part empty, and only the year's last two
        // digits are shown, so 2105 appears as 05.
        assertEquals("Amex •••• , 11/05", formatter.format(card.copy(description = "Amex", expiry = YearMonth.of(2105, 11)), DETAILED).resolve(context))
        val shown = listOf(card, PaymentMethod.SepaMethod, PaymentMethod.PaypalMethod, PaymentMethod.GooglePayMethod,
            PaymentMethod.PaypalEntity("paypal-1", "me@example.com"), PaymentMethod.WalletMethod("Cash", PaymentMethod.PaymentMethodKind.CASH))
        // Without the DETAILED style, a card shows its raw description and each other method shows
        // its fixed name, account text or wallet name.
        assertEquals(listOf("(Visa*4242)", "SEPA Direct Debit", "PayPal", "Google Pay", "me@example.com", "Cash"),
            shown.map { formatter(it).resolve(context) })
    }

    @Test
    fun personalDiscountsAreDescribedByTheirLimitAndAmount() {
        val mapper = WelsaVikMapper(DateFormatter(), SystemTimeProvider(), PaymentCoreComponent.instance.formatMoneyAction())
        val texts = mapper.filterSupported(listOf(
            ApiWelsaVikResponse(null, a_2.PURCHASED, b_2.RELATIVE, null, null, 5, 10.0, "Spring", 2, null, c_2.USAGE),
            ApiWelsaVikResponse(null, a_2.REFERRAL, b_2.FIXED_PER_RIDE, null, ApiMoney(250, "EUR"), null, null, "Friends", null,
                Instant.parse("2030-06-01T12:00:00Z"), c_2.TIME),
            ApiWelsaVikResponse(null, a_2.OPERATOR_ASSIGNED, b_2.UNSUPPORTED, null, null, null, null, "Staff", null, null, c_2.UNSUPPORTED),
        )).map { (title, text) -> title?.resolve(context) to text?.resolve(context) }
        // The first discount's counts of 5 and 2 give 3 uses left, and its 10.0 gives 10 %. The
        // second shows its end date and 250 minor units of EUR as €2.50 off per ride. The third,
        // unsupported in type and limit, is dropped.
        assertEquals(listOf("Spring (3 uses left)" to "10 % off", "Friends" to "Valid until Jun 1, 2030\n€2.50 off per ride"), texts)
    }
}
