package app.ride.status2

import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.Button
import androidx.compose.material.LinearProgressIndicator
import androidx.compose.material.MaterialTheme
import androidx.compose.material.OutlinedButton
import androidx.compose.material.Switch
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import ridemodel.RideState
import app.ride.state.UnlockState
import app.ride.status.RideStatusAction
import common.R
import composables.SlideToUnlock
import composables.SlideToUnlockColors
import composables.SwipeValue
import composables.TrackIcon
import highlight.HighlightContent
import message.ErrorMessage
import message.stringOf
import ui.theme.themeColors

/** The top row of the sheet: the status text, and the highlight set off in the accent colour. */
@Composable
internal fun RideStatusHeader(text: ErrorMessage, highlight: HighlightContent, modifier: Modifier) {
    Row(
        modifier = modifier.fillMaxWidth().padding(horizontal = 16.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(stringOf(text), Modifier.weight(1f), style = MaterialTheme.typography.h6)
        Text(stringOf(highlight.text), style = MaterialTheme.typography.h6, color = themeColors().accent)
    }
}

/**
 * The vehicle's lock: a slider while it can be unlocked (it sends [RideStatusAction.Unlock]) and
 * while it unlocks or is unlocked, otherwise the state's description, with the number to call
 * where the help service must open it.
 */
@Composable
internal fun UnlockStateComponent(state: UnlockState, modifier: Modifier, onClick: (RideStatusAction) -> Unit) {
    val description = state.description?.let { stringResource(it) }
    Column(modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp)) {
        when (state) {
            UnlockState.SlideToUnlock, UnlockState.UnlockInProgress, UnlockState.Unlocked -> {
                val canSlide = state == UnlockState.SlideToUnlock
                val colors = themeColors()
                // A slider that can be slid again (a failed unlock locks the door again) starts afresh.
                key(canSlide) {
                    SlideToUnlock(
                        startState = SlideToUnlockColors(
                            trackColor = colors.primary.copy(alpha = 0.15f),
                            textColor = colors.foreground,
                            thumbColor = colors.primary,
                            thumbIconRes = R.drawable.ic_slide_thumb,
                            trackIcon = TrackIcon(R.drawable.ic_slide_done, colors.foreground),
                        ),
                        trackText = description ?: stringResource(
                            if (state == UnlockState.Unlocked) R.string.ride_status_unlocked else R.string.ride_status_unlocking,
                        ),
                        endState = SlideToUnlockColors(colors.accent, Color.White, Color.White, R.drawable.ic_slide_done),
                        enabled = canSlide,
                        initialValue = if (canSlide) SwipeValue.Start else SwipeValue.End,
                        onSlideComplete = if (canSlide) ({ onClick(RideStatusAction.Unlock) }) else null,
                    )
                }
            }
            UnlockState.NotArrived -> Text(description.orEmpty())
            is UnlockState.ContactHelpService -> Row(verticalAlignment = Alignment.CenterVertically) {
                Text(description.orEmpty(), Modifier.weight(1f))
                TextButton(onClick = { onClick(RideStatusAction.CallHelpService(state.phoneNumber)) }) {
                    Text(state.phoneNumber)
                }
            }
        }
    }
}

/** The bottom of the sheet: a progress bar while the ride loads, then the switch to follow it. */
@Composable
internal fun RideStatusFooter(state: RideState, modifier: Modifier, onClick: (RideStatusAction) -> Unit) {
    Row(
        modifier = modifier.fillMaxWidth().background(MaterialTheme.colors.surface).padding(16.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (state is RideState.LoadedState) {
            Text(stringResource(R.string.ride_status_follow), Modifier.weight(1f))
            Switch(
                checked = state.isFollowing,
                onCheckedChange = { onClick(if (it) RideStatusAction.FollowMe else RideStatusAction.UnfollowMe) },
            )
        } else {
            LinearProgressIndicator(Modifier.fillMaxWidth())
        }
    }
}

/**
 * The buttons over the bottom of the map, one for each action that is enabled, moved up by
 * [offsetY] px so that they stay above the sheet. Payment stands out as the main button.
 */
@Composable
internal fun BoxScope.RideStatusActionSectionContainer(
    isCancellationEnabled: Boolean,
    isShareRideEnabled: Boolean,
    isShareLocationEnabled: Boolean,
    isHelpMenuEnabled: Boolean,
    showPaymentComponent: Boolean,
    offsetY: Int,
    onClick: (RideStatusAction) -> Unit,
) {
    // Each enabled action with the label of its button.
    val actions = listOfNotNull(
        (RideStatusAction.CancelRide to R.string.ride_status_cancel).takeIf { isCancellationEnabled },
        (RideStatusAction.ShareRide to R.string.ride_status_share_ride).takeIf { isShareRideEnabled },
        (RideStatusAction.ShareLocation to R.string.ride_status_share_location).takeIf { isShareLocationEnabled },
        (RideStatusAction.OpenHelpMenu to R.string.ride_status_help).takeIf { isHelpMenuEnabled },
    )
    Row(
        modifier = Modifier
            .align(Alignment.BottomStart)
            .offset { IntOffset(0, offsetY) }
            .horizontalScroll(rememberScrollState())
            .padding(16.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        if (showPaymentComponent) {
            Button(onClick = { onClick(RideStatusAction.ShowPayment) }) { Text(stringResource(R.string.ride_status_payment)) }
        }
        for ((action, label) in actions) {
            OutlinedButton(onClick = { onClick(action) }) { Text(stringResource(label)) }
        }
    }
}
