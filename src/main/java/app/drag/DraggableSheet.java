package app.drag;

import androidx.compose.foundation.gestures.DraggableAnchors;
import androidx.compose.material3.CardElevation;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ScopeUpdateScope;
import androidx.compose.ui.Modifier;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

/**
 * The two restartable entry points of the draggable sheet, in the form the Compose compiler gives
 * a composable: each opens a restart group, draws its part through the Kotlin composables of
 * Sheet.kt, and registers its restart lambda, {@link SheetContentInvokerE} for the sheet and
 * {@link SheetContentInvokerD} for its content, to draw that part again when what it read changes.
 * changed and changed1 are the compiler's changed-flag words; bit 0 of defaults means that the
 * modifier was left out.
 */
public final class DraggableSheet {
    private static final int SHEET_KEY = 0x5EE70001;
    private static final int CONTENT_KEY = 0x5EE70002;

    private DraggableSheet() {
    }

    public static Object restartSheet(Modifier modifier, boolean enabled, SheetState state, String title, Function0 onDismiss, SheetColors colors,
                                      CardElevation elevation, SheetShape shape, TippingState typography, Function1 onStart, Function1 onDrag, Function0 onEnd,
                                      Function0 onClose, Function1 onExpand, Function1 onChange, DraggableAnchors anchors, DragContent dragContent, Function2 content,
                                      int changed, int changed1, int defaults, Composer composer, int force) {
        Composer group = composer.startRestartGroup(SHEET_KEY);
        // The content is a group of its own, so it is drawn again without the card when only it changes.
        Function2<Composer, Integer, Unit> body = (inner, innerChanged) -> {
            restartSheetContent(Modifier.Companion, enabled, state, title, onDismiss, colors, elevation, shape, typography, onStart, onDrag, onEnd,
                    onClose, onExpand, onChange, anchors, dragContent, content, 0, 0, 0, inner, 0);
            return Unit.INSTANCE;
        };
        SheetKt.SheetFrame((defaults & 1) != 0 ? Modifier.Companion : modifier, enabled, state, onDismiss, colors, elevation, shape, onStart, onDrag,
                onEnd, onExpand, onChange, anchors, body, group, 0, 0);
        ScopeUpdateScope scope = group.endRestartGroup();
        if (scope != null) {
            scope.updateScope(new SheetContentInvokerE(modifier, enabled, state, title, onDismiss, colors, elevation, shape, typography, onStart, onDrag,
                    onEnd, onClose, onExpand, onChange, anchors, dragContent, content, changed, changed1, defaults));
        }
        return Unit.INSTANCE;
    }

    public static Object restartSheetContent(Modifier modifier, boolean enabled, SheetState state, String title, Function0 onDismiss, SheetColors colors,
                                             CardElevation elevation, SheetShape shape, TippingState typography, Function1 onStart, Function1 onDrag, Function0 onEnd,
                                             Function0 onClose, Function1 onExpand, Function1 onChange, DraggableAnchors anchors, DragContent dragContent, Function2 content,
                                             int changed, int changed1, int defaults, Composer composer, int force) {
        Composer group = composer.startRestartGroup(CONTENT_KEY);
        SheetKt.SheetContent((defaults & 1) != 0 ? Modifier.Companion : modifier, title, onClose, colors, typography, dragContent, content, group, 0);
        ScopeUpdateScope scope = group.endRestartGroup();
        if (scope != null) {
            scope.updateScope(new SheetContentInvokerD(modifier, enabled, state, title, onDismiss, colors, elevation, shape, typography, onStart, onDrag,
                    onEnd, onClose, onExpand, onChange, anchors, dragContent, content, changed, changed1, defaults));
        }
        return Unit.INSTANCE;
    }
}
