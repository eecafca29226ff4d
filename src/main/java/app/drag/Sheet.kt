package app.drag

import androidx.activity.compose.BackHandler
import androidx.compose.animation.core.exponentialDecay
import androidx.compose.animation.core.tween
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.AnchoredDraggableState
import androidx.compose.foundation.gestures.DraggableAnchors
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.draggable
import androidx.compose.foundation.gestures.rememberDraggableState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CardElevation
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.NonRestartableComposable
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import common.R
import kotlinx.coroutines.flow.drop
import kotlin.math.roundToInt

/** Where the sheet rests among the anchors that it is given: true when expanded. */
@OptIn(ExperimentalFoundationApi::class)
class SheetState(expanded: Boolean = false) {
    internal val anchored = AnchoredDraggableState(
        initialValue = expanded,
        // A release past half the way to the next anchor, or a fling faster than 500 px/s,
        // settles there.
        positionalThreshold = { distance -> distance / 2 },
        velocityThreshold = { 500f },
        snapAnimationSpec = tween(),
        decayAnimationSpec = exponentialDecay(),
    )
}

data class SheetColors(val container: Color, val content: Color, val handle: Color)

/** The sheet has rounded top corners of this radius. */
data class SheetShape(val cornerRadius: Dp)

/** The typography of the sheet: the style of its title. */
data class TippingState(val title: TextStyle)

/** The size of the drag handle at the top of the sheet. */
data class DragContent(val width: Dp = 32.dp, val height: Dp = 4.dp)

/**
 * A card that is dragged vertically between [anchors] (true when expanded), with a drag handle,
 * [title], a close button and [content]. A drag reports [onStart] with its start position, [onDrag]
 * with each delta and [onEnd], each phase also through [onChange]; [onExpand] reports each new
 * resting place. Back asks [onDismiss]. Without [elevation] the card's default one is used.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun DraggableSheet(
    modifier: Modifier = Modifier,
    enabled: Boolean,
    state: SheetState,
    title: String,
    onDismiss: () -> Unit,
    colors: SheetColors,
    elevation: CardElevation?,
    shape: SheetShape,
    typography: TippingState,
    onStart: (Offset) -> Unit,
    onDrag: (Float) -> Unit,
    onEnd: () -> Unit,
    onClose: () -> Unit,
    onExpand: (Boolean) -> Unit,
    onChange: (DragPhase) -> Unit,
    anchors: DraggableAnchors<Boolean>,
    dragContent: DragContent,
    content: @Composable () -> Unit,
) {
    @Suppress("UNCHECKED_CAST")
    DraggableSheet.restartSheet(
        modifier, enabled, state, title, onDismiss, colors, elevation, shape, typography, onStart, onDrag, onEnd, onClose,
        onExpand, onChange, anchors, dragContent, content as (Composer, Int) -> Unit, 0, 0, 0, currentComposer, 0,
    )
}

/** The card of the sheet and its drag handling, drawn by [DraggableSheet.restartSheet]. */
@OptIn(ExperimentalFoundationApi::class)
@Composable
@NonRestartableComposable
fun SheetFrame(
    modifier: Modifier,
    enabled: Boolean,
    state: SheetState,
    onDismiss: () -> Unit,
    colors: SheetColors,
    elevation: CardElevation?,
    shape: SheetShape,
    onStart: (Offset) -> Unit,
    onDrag: (Float) -> Unit,
    onEnd: () -> Unit,
    onExpand: (Boolean) -> Unit,
    onChange: (DragPhase) -> Unit,
    anchors: DraggableAnchors<Boolean>,
    body: @Composable () -> Unit,
) {
    val anchored = state.anchored
    SideEffect { anchored.updateAnchors(anchors) }
    val expandListener by rememberUpdatedState(onExpand)
    LaunchedEffect(anchored) {
        snapshotFlow { anchored.settledValue }.drop(1).collect { expandListener(it) }
    }
    BackHandler(onBack = onDismiss)
    Card(
        modifier = modifier
            .offset { IntOffset(0, anchored.offset.takeUnless { it.isNaN() }?.roundToInt() ?: 0) }
            .draggable(
                state = rememberDraggableState { delta ->
                    anchored.dispatchRawDelta(delta)
                    onDrag(delta)
                    onChange(DragPhase.DRAG)
                },
                orientation = Orientation.Vertical,
                enabled = enabled,
                onDragStarted = { position ->
                    onStart(position)
                    onChange(DragPhase.START)
                },
                onDragStopped = { velocity ->
                    onEnd()
                    onChange(DragPhase.END)
                    anchored.settle(velocity)
                },
            ),
        shape = RoundedCornerShape(topStart = shape.cornerRadius, topEnd = shape.cornerRadius),
        colors = CardDefaults.cardColors(containerColor = colors.container, contentColor = colors.content),
        elevation = elevation ?: CardDefaults.cardElevation(),
    ) {
        body()
    }
}

/** The handle, the title row and the content of the sheet, drawn by [DraggableSheet.restartSheetContent]. */
@Composable
@NonRestartableComposable
fun SheetContent(
    modifier: Modifier,
    title: String,
    onClose: () -> Unit,
    colors: SheetColors,
    typography: TippingState,
    dragContent: DragContent,
    content: @Composable () -> Unit,
) {
    Column(modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp)) {
        Box(
            Modifier
                .align(Alignment.CenterHorizontally)
                .size(dragContent.width, dragContent.height)
                .background(colors.handle, CircleShape),
        )
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(title, Modifier.weight(1f), style = typography.title)
            IconButton(onClick = onClose) {
                Icon(Icons.Filled.Close, contentDescription = stringResource(R.string.sheet_close))
            }
        }
        content()
    }
}
