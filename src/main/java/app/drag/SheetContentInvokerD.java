package app.drag;

import androidx.compose.foundation.gestures.DraggableAnchors;
import androidx.compose.material3.CardElevation;
import androidx.compose.runtime.Composer;
import androidx.compose.ui.Modifier;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

/**
 * Restart lambda that calls {@link DraggableSheet#restartSheetContent} again with the captured arguments.
 */
public final class SheetContentInvokerD implements Function2 {
    /**
     * Fields follow the argument order of restartSheetContent; if that signature changes, the
     * fields, the constructor and the call in invoke must all change with it.
     */
    public final Modifier modifier;
    public final boolean enabled;
    public final SheetState state;
    public final String title;
    public final Function0 onDismiss;
    public final SheetColors colors;
    public final CardElevation elevation;
    public final SheetShape shape;
    public final TippingState typography;
    public final Function1 onStart;
    public final Function1 onDrag;
    public final Function0 onEnd;
    public final Function0 onClose;
    public final Function1 onExpand;
    public final Function1 onChange;
    public final DraggableAnchors anchors;
    public final DragContent dragContent;
    public final Function2 content;
    public final int width;
    public final int height;
    public final int padding;

    /**
     * The elevation is kept with the other arguments, so each restart draws with it too.
     */
    public SheetContentInvokerD(Modifier modifier, boolean enabled, SheetState state, String title, Function0 onDismiss, SheetColors colors,
                         CardElevation elevation, SheetShape shape, TippingState typography, Function1 onStart, Function1 onDrag, Function0 onEnd,
                         Function0 onClose, Function1 onExpand, Function1 onChange, DraggableAnchors anchors, DragContent dragContent, Function2 content, int width, int height, int padding) {
        this.modifier = modifier;
        this.enabled = enabled;
        this.state = state;
        this.title = title;
        this.onDismiss = onDismiss;
        this.colors = colors;
        this.elevation = elevation;
        this.shape = shape;
        this.typography = typography;
        this.onStart = onStart;
        this.onDrag = onDrag;
        this.onEnd = onEnd;
        this.onClose = onClose;
        this.onExpand = onExpand;
        this.onChange = onChange;
        this.anchors = anchors;
        this.dragContent = dragContent;
        this.content = content;
        this.width = width;
        this.height = height;
        this.padding = padding;
    }

    @Override
    public Object invoke(Object o, Object o2) {
        // o is cast to Composer and o2 to Integer, so arguments of any other type throw
        // ClassCastException. Only these two differ between restarts; every other argument is the
        // value captured at construction.
        return DraggableSheet.restartSheetContent(modifier, enabled, state, title, onDismiss, colors, elevation, shape, typography, onStart, onDrag, onEnd, onClose, onExpand, onChange, anchors, dragContent, content, width, height, padding, (Composer) o, (Integer) o2);
    }
}
