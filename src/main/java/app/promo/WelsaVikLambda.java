/*
 * Draws the promo icon as a composable body. Unless the composer lets it skip, it loads the icon
 * painter and its description text from resources and passes them to PromoComposables.icon with a
 * padding of 4 on a fresh Modifier. The drawing sits between trace start and end calls while
 * tracing is on. PromoSingletons wraps the one shared instance.
 */
package app.promo;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.res.PainterResources_androidKt;
import androidx.compose.ui.res.StringResources_androidKt;

import designsystem.Icons;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import localization.Texts;

final class WelsaVikLambda implements Function2 {
    public static final WelsaVikLambda INSTANCE = new WelsaVikLambda();

    public final void content(Composer composer, int changed) {
        // Skip the body when the composer reports that nothing changed
        if ((changed & 3) == 2 && composer.getSkipping()) {
            composer.skipToGroupEnd();
        } else {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(1029516182, changed, -1, "com.dormeria.feature.payment.promos.personaldiscounts.ComposableSingletons$WelsaVikPromoContentKt.lambda-1.<anonymous> (WelsaVikPromoContent.kt:86)");
            }
            PromoComposables.icon(PainterResources_androidKt.painterResource(Icons.promoIcon, composer, 0), StringResources_androidKt.stringResource(Texts.promoIconDescription, composer, 0), PromoComposables.padding(Modifier.Companion, 4), composer, 384);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        }
    }

    @Override
    public Object invoke(Object obj, Object obj2) {
        // A first argument that is not a Composer, or a second that is not a Number, throws
        // ClassCastException; the result is always Unit.
        content((Composer) obj, ((Number) obj2).intValue());
        return Unit.INSTANCE;
    }
}
