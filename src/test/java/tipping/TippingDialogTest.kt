/*
 * Runs the tipping knot with the app's payment objects and checks the states and effects it
 * produces. Changes go in through knot.change and states are read from knot.state. after waits for
 * the state that a change leads to, and one-off effects are taken from the effect channel. Most
 * tests first reach the loaded state through loaded, which seeds a ride and sends OnStart.
 */
package tipping

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import app.payment.PaymentCoreComponent
import channels.EffectChannel
import com.dormeria.lib.api.v1.models.ApiRideResponse
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import payments.Money
import payments.PaymentMethod
import screen.BackendTest
import usecases.SendTipUseCase
import java.time.YearMonth
import java.util.concurrent.TimeUnit.SECONDS

/** The tipping knot, built from the app's payment objects and run against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class TippingDialogTest : BackendTest() {

    private val effects = EffectChannel()
    private val payments = PaymentCoreComponent.instance
    private val knot = tippingDialog(effects, SendTipUseCase(payments.iokiService()), payments.createTip)
    private val card = PaymentMethod.CreditCardMethod("card-1", "Visa 4242", YearMonth.of(2027, 4))

    /**
     * Removes the error handler that aChangeBeforeTheStartIsRefused installs, so it doesn't reach
     * other tests.
     */
    @After
    fun tearDown() = RxJavaPlugins.reset()

    /**
     * The first value the stream gives, which is the current state.
     */
    private fun state() = knot.state.blockingFirst()

    /** Hands [change] to the knot and gives the state that it leads to. */
    private fun after(change: TippingEvent): TippingState {
        // Subscribed before the change is accepted, so the next state cannot be missed. skip(1)
        // drops the state that the stream gives at subscription, and waiting fails after 30
        // seconds.
        val next = knot.state.skip(1).firstOrError().timeout(30, SECONDS).test()
        knot.change.accept(change)
        return next.await().values().single()
    }

    private fun customTip(value: Int) = after(TippingEvent.CustomTipValue(value)) as TippingState.TippingStateLoaded

    private fun loaded(): TippingState.TippingStateLoaded {
        // A ride with no offered solution is enough for the dialog to load.
        backend.rides["ride-1"] = ApiRideResponse("ride-1", "product-1", null)
        knot.change.accept(TippingEvent.OnStart("ride-1"))
        return knot.state.ofType(TippingState.TippingStateLoaded::class.java).timeout(30, SECONDS).blockingFirst()
    }

    /**
     * Waits up to 30 seconds for the next effect.
     */
    private fun nextEffect() = runBlocking { withTimeout(30_000) { effects.effects.first() } }

    @Test
    fun sendsTheChosenTipAndIsDoneOnlyOncePaid() {
        assertEquals(Money(200, "EUR"), loaded().secondTip)
        after(TippingEvent.FixedTipValue(TipChoice.Second))
        knot.change.accept(TippingEvent.SendTip(card))
        // Purchases start unpaid, so sending fails with the refused message and isSending goes
        // back to false.
        val error = nextEffect() as ShowErrorMessage
        assertEquals("The payment was refused.", error.message.resolve(ApplicationProvider.getApplicationContext<Context>()))
        assertFalse((state() as TippingState.TippingStateLoaded).isSending)

        // Once purchases are paid, the same send makes one request and ends with TipDone(true).
        backend.purchasesPaid = true
        assertEquals(listOf("POST rides/ride-1/tips"), requestsDuring {
            knot.change.accept(TippingEvent.SendTip(card))
            assertEquals(TipDone(true), nextEffect())
        })
    }

    @Test
    fun customTipsAreCheckedAgainstTheBounds() {
        loaded()
        // A custom tip of 50 is below the minimum, and its error carries Money(100, "EUR"). A tip
        // of 6000 is above the maximum, and its error carries Money(5000, "EUR").
        val below = customTip(50).tipRangeError.get()
        assertTrue(below is TipRangeError.BelowMinimumTip && below.money == Money(100, "EUR"))
        val above = customTip(6000).tipRangeError.get()
        assertTrue(above is TipRangeError.AboveMaximumTip && above.money == Money(5000, "EUR"))
        // Zero clears the range error, yet the state is still one that sends nothing.
        val cleared = customTip(0)
        assertFalse(cleared.tipRangeError.isPresent)
        // A custom tip below the minimum is not sent.
        assertEquals(emptyList<String>(), requestsDuring { knot.change.accept(TippingEvent.SendTip(card)) })
        // The same instance: refusing the send leaves the state untouched.
        assertSame(cleared, state())
        assertEquals(Money(300, "EUR"), customTip(300).selectedTipMoney)
    }

    @Test
    fun aChangeBeforeTheStartIsRefused() {
        val errors = mutableListOf<Throwable>()
        // The refused change surfaces through RxJava's error handler with an IllegalStateException
        // as its cause, while the state stays initial.
        RxJavaPlugins.setErrorHandler { errors += it }
        knot.change.accept(TippingEvent.SendTip(card))
        assertSame(TippingState.TippingStateInitial, state())
        assertTrue(errors.single().cause is IllegalStateException)
    }
}
