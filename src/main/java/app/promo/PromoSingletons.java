package app.promo;

import androidx.compose.runtime.internal.ComposableLambdaKt;

import kotlin.jvm.functions.Function2;

public final class PromoSingletons {
    public static final PromoSingletons INSTANCE = new PromoSingletons();
    /**
     * The number 1029516182 is also passed to p_2.Q in WelsaVikLambda; keep the two equal.
     */
    private static Function2 promoContent = ComposableLambdaKt.composableLambdaInstance(1029516182, false, WelsaVikLambda.INSTANCE);

    public final Function2 getPromoContent() {
        return promoContent;
    }
}
