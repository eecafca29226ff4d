/*
 * Draws a pill-shaped slide-to-unlock track whose thumb the user drags from a Start anchor to an
 * End anchor. A saved AnchoredDraggableState holds the position, and its progress drives the
 * track, text and thumb colors and picks the thumb and track icons. The End anchor is set from the
 * measured track width. Reaching End turns dragging off and fires the completion callback once for
 * that change of settled value.
 */
package composables

import androidx.annotation.DrawableRes
import androidx.compose.animation.core.tween
import androidx.compose.animation.rememberSplineBasedDecay
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.AnchoredDraggableState
import androidx.compose.foundation.gestures.DraggableAnchors
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.anchoredDraggable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import kotlin.math.roundToInt

// region ActionCircle
@Composable
private fun ActionCircle(
    @DrawableRes iconRes: Int,
    backgroundColor: Color,
    modifier: Modifier = Modifier,
) {
    // The 2dp padding comes before the background, so the colored circle sits inset inside the
    // thumb's touch area.
    Box(
        modifier = modifier
            .size(SlideToUnlockDefaults.ThumbSize)
            .padding(2.dp)
            .background(
                color = backgroundColor,
                shape = CircleShape,
            ),
    ) {
        // The icon has no content description, so screen readers skip it.
        Image(
            painter = painterResource(id = iconRes),
            contentDescription = null,
            modifier = Modifier.align(Alignment.Center),
        )
    }
}

// Blends from the start to the end color, reaching the end color once the threshold is passed.
private fun interpolateWith(progress: Float, start: Color, end: Color): Color =
    lerp(start, end, (progress / PositionalThreshold).coerceIn(0f..1f))
// endregion

// region SlideToUnlock
@OptIn(ExperimentalFoundationApi::class)
@Composable
public fun SlideToUnlock(
    startState: SlideToUnlockColors,
    trackText: String,
    modifier: Modifier = Modifier,
    endState: SlideToUnlockColors = startState,
    enabled: Boolean = true,
    initialValue: SwipeValue? = SwipeValue.Start,
    onSlideComplete: (() -> Unit)? = null,
) {
    val density = LocalDensity.current
    // The same tween drives both the snap to an anchor and the restoring saver.
    val animationSpec = tween<Float>()
    val decayAnimationSpec = rememberSplineBasedDecay<Float>()
    // A release past 80% of the Start-to-End distance settles at the target anchor. Below that it
    // springs back.
    val positionalThreshold: (Float) -> Float = { distance -> distance * PositionalThreshold }
    // A fling faster than 100dp per second settles in the fling's direction whatever the position.
    val velocityThreshold: () -> Float = { with(density) { 100.dp.toPx() } }
    // Keying on density rebuilds the state when density changes, because the velocity threshold
    // above was converted to pixels.
    val dragState = rememberSaveable(
        density,
        saver = AnchoredDraggableState.Saver<SwipeValue>(
            snapAnimationSpec = animationSpec,
            decayAnimationSpec = decayAnimationSpec,
            positionalThreshold = positionalThreshold,
            velocityThreshold = velocityThreshold,
        ),
    ) {
        // A null initialValue still needs a real anchor, so it falls back to Start.
        AnchoredDraggableState(
            initialValue = initialValue ?: SwipeValue.Start,
            positionalThreshold = positionalThreshold,
            velocityThreshold = velocityThreshold,
            snapAnimationSpec = animationSpec,
            decayAnimationSpec = decayAnimationSpec,
        )
    }

    // Progress runs from 0 at Start to 1 at End and feeds every color and icon choice below.
    val progress by remember { derivedStateOf { dragState.progress(SwipeValue.Start, SwipeValue.End) } }
    val thumbSizePx = with(density) { SlideToUnlockDefaults.ThumbSize.toPx() }

    // Dragging is switched off once the slide has been completed.
    var isDragEnabled by remember(enabled) { mutableStateOf(enabled) }
    // This runs each time the settled value changes. If initialValue is End, it fires on first
    // composition and the callback runs at once.
    LaunchedEffect(key1 = dragState.currentValue) {
        if (dragState.currentValue == SwipeValue.End) {
            isDragEnabled = false
            onSlideComplete?.invoke()
        }
    }

    // Keys on the color sets so that new colors rebuild the derived state. Progress 0.4 gives a
    // half blend, since 0.4 / 0.8 = 0.5.
    val trackColor by remember(startState, endState) {
        derivedStateOf {
            interpolateWith(progress, startState.trackColor, endState.trackColor)
        }
    }
    val textColor by remember(startState, endState) {
        derivedStateOf {
            interpolateWith(progress, startState.textColor, endState.textColor)
        }
    }
    val thumbColor by remember(startState, endState) {
        derivedStateOf {
            interpolateWith(progress, startState.thumbColor, endState.thumbColor)
        }
    }

    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(48.dp)
            .background(
                color = trackColor,
                shape = CircleShape,
            )
            .onSizeChanged { size ->
                val endPosition = size.width - thumbSizePx
                // The End anchor is the width minus the thumb, so the thumb's right edge meets the
                // track's end. A 600px track with a 120px thumb puts End at 480px.
                dragState.updateAnchors(
                    DraggableAnchors {
                        SwipeValue.Start at 0f
                        SwipeValue.End at endPosition
                    },
                )
            },
    ) {
        // A null initialValue hides the thumb entirely, leaving only the text and the track icon.
        if (initialValue != null) {
            // The offset is read inside the layout lambda, so a drag moves the thumb without
            // recomposing it.
            Box(
                modifier = Modifier
                    .size(SlideToUnlockDefaults.ThumbSize)
                    .offset { IntOffset(dragState.requireOffset().roundToInt(), 0) }
                    .anchoredDraggable(
                        state = dragState,
                        orientation = Orientation.Horizontal,
                        enabled = isDragEnabled,
                    ),
            ) {
                // The icon switches at the same 0.8 threshold at which the colors reach their end
                // values.
                ActionCircle(
                    iconRes = if (progress < PositionalThreshold) startState.thumbIconRes else endState.thumbIconRes,
                    backgroundColor = thumbColor,
                )
            }
        }

        // The text is centered on the whole track, so the thumb slides over it.
        Text(
            text = trackText,
            modifier = Modifier.align(Alignment.Center),
            color = textColor,
            style = MaterialTheme.typography.labelLarge,
        )

        // A null track icon for the current side shows nothing at the end of the track.
        animatedIconRes(progress, startState, endState)?.let {
            Icon(
                painter = painterResource(id = it.iconRes),
                contentDescription = null,
                modifier = Modifier
                    .align(Alignment.CenterEnd)
                    .padding(horizontal = 16.dp),
                tint = it.tint,
            )
        }
    }
}

/**
 * Below 0.8 progress the start state's icon is used. From 0.8 on, the end state's icon is used.
 */
private fun animatedIconRes(
    progress: Float,
    startState: SlideToUnlockColors,
    endState: SlideToUnlockColors,
): TrackIcon? = if (progress < PositionalThreshold) startState.trackIcon else endState.trackIcon

/**
 * This single fraction sets the settle distance, the color blend range and both icon switches.
 */
private const val PositionalThreshold = 0.80f
// endregion
