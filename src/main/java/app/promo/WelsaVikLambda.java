package app.promo;

import K0.e_2;

import O.t0_2;

import W.m_2;
import W.p_2;

import b1.h_2;

import designsystem.Icons;

import j0.i_2;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import localization.Texts;

final class WelsaVikLambda implements Function2 {
    public static final WelsaVikLambda INSTANCE = new WelsaVikLambda();

    /**
     * The body runs unless the low two bits of changed equal 2 and composer.s() returns true. For
     * example, changed = 6 gives 6 & 3 = 2.
     */
    public final void content(m_2 composer, int changed) {
        // Skip the body when the composer reports that nothing changed
        if ((changed & 3) == 2 && composer.s()) {
            composer.z();
        } else {
            // p_2.Q and p_2.P are guarded by the same p_2.H() test so that they stay paired; keep
            // both guards in step.
            if (p_2.H()) {
                p_2.Q(1029516182, changed, -1, "com.dormeria.feature.payment.promos.personaldiscounts.ComposableSingletons$WelsaVikPromoContentKt.lambda-1.<anonymous> (WelsaVikPromoContent.kt:86)");
            }
            t0_2.a(e_2.c(Icons.promoIcon, composer, 0), K0.i_2.a(Texts.promoIconDescription, composer, 0), androidx.compose.foundation.layout.p_2.i(i_2.a_7, h_2.h(4)), 0L, composer, 384, 8);
            if (p_2.H()) {
                p_2.P();
            }
        }
    }

    @Override
    public Object invoke(Object obj, Object obj2) {
        // obj2 must be a Number; null throws NullPointerException and any other type throws
        // ClassCastException.
        content((m_2) obj, ((Number) obj2).intValue());
        // Function2 must return a value, so Unit stands in for "no result".
        return Unit.INSTANCE;
    }
}
