/*
 * Lays out the ride status screen: a map and an action section sit behind a Material bottom sheet
 * that shows either a loading indicator or the ride details, with a snackbar for errors. The
 * sheet's peek height is built at run time from a fixed 80dp header plus two heights the sheet
 * content measures, held in MutableIntState holders owned by RideStatusContent and written from
 * onGloballyPositioned callbacks in RideStatusReadyContent. The measured itinerary height and the
 * sheet's collapse fraction feed two offsets: the footer slides up inside the sheet, and a pixel
 * offset goes to the map and lifts the action section. Errors from the given flow are collected
 * once and shown one at a time.
 */
package app.ride.status2

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.calculateEndPadding
import androidx.compose.foundation.layout.calculateStartPadding
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.BottomSheetScaffold
import androidx.compose.material.BottomSheetScaffoldState
import androidx.compose.material.BottomSheetState
import androidx.compose.material.BottomSheetValue
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.LinearProgressIndicator
import androidx.compose.material.MaterialTheme
import androidx.compose.material.SnackbarDuration
import androidx.compose.material.SnackbarHost
import androidx.compose.material.SnackbarHostState
import androidx.compose.material.Text
import androidx.compose.material.rememberBottomSheetScaffoldState
import androidx.compose.material.rememberBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import app.ride.state.RideState
import app.ride.state.UnlockState
import app.ride.status.RideStatusAction
import com.google.android.gms.maps.CameraUpdate
import com.google.android.gms.maps.model.LatLng
import common.R
import errors.ErrorChannel
import events.ErrorFlow
import highlight.HighlightContent
import itinerary.ItineraryHops
import kotlinx.coroutines.channels.consumeEach
import message.ErrorMessage
import message.stringOf
import ui.theme.AppTheme
import ui.theme.themeColors as appColors
import ui.MapState
import ui.toImmutable

@OptIn(ExperimentalMaterialApi::class)
@Suppress("LongMethod", "LongParameterList")
@Composable
fun RideStatusContent(
    loading: ErrorMessage?,
    headerText: ErrorMessage,
    footerContent: RideState,
    itineraryHops: MapState,
    highlightContent: HighlightContent,
    isCancellationEnabled: Boolean,
    isShareRideEnabled: Boolean,
    isShareLocationEnabled: Boolean,
    isHelpMenuEnabled: Boolean,
    showPaymentComponent: Boolean,
    markersInfo: MapState,
    tracks: MapState,
    unlockState: UnlockState?,
    actionMapUpdate: ErrorFlow,
    newCameraPositionFlow: LatLng?,
    cameraUpdate: Pair<CameraUpdate, Int>?,
    errors: ErrorFlow,
    modifier: Modifier = Modifier,
    onClick: (RideStatusAction) -> Unit,
) {
    // Used three times: for the sheet's top corners, to shrink the content's bottom padding, and
    // as the constant part of the map offset, so the content reaches under the rounded corners.
    val cornerRadiusValue = 16.dp

    // Measured height in px of the itinerary section; it is not part of the peek height but drives
    // both offsets.
    val sheetPeekHeight = remember { mutableIntStateOf(0) }
    // Measured height in px of the unlock component, or 0 when there is none.
    val footerHeight = remember { mutableIntStateOf(0) }
    // Measured height in px of RideStatusFooter, despite the name.
    val headerHeight = remember { mutableIntStateOf(0) }

    // Fixed height of the header and the first term of the peek height.
    val imageWidth = 80.dp
    // Starts expanded, so the itinerary section is visible before any drag.
    val rideStatusSheetScaffoldState = rememberBottomSheetScaffoldState(
        bottomSheetState = rememberBottomSheetState(
            initialValue = BottomSheetValue.Expanded,
        ),
    )

    // Remembered here so the error collector below and the scaffold's snackbarHost share one host.
    val snackbarHostState = remember { SnackbarHostState() }

    AppTheme {
        BottomSheetScaffold(
            sheetContent = {
                loading?.let {
                    // While loading is non-null only the progress column is shown, and the three
                    // measured heights keep whatever they last held.
                    RideStatusLoadingContent(it)
                } ?: RideStatusReadyContent(
                    this,
                    rideStatusSheetScaffoldState,
                    imageWidth,
                    headerText,
                    highlightContent,
                    unlockState,
                    itineraryHops,
                    footerContent,
                    sheetPeekHeight,
                    footerHeight,
                    headerHeight,
                    onClick,
                )
            },
            modifier = Modifier.statusBarsPadding(),
            scaffoldState = rideStatusSheetScaffoldState,
            snackbarHost = { SnackbarHost(hostState = snackbarHostState) },
            sheetShape = RoundedCornerShape(topStart = cornerRadiusValue, topEnd = cornerRadiusValue),
            sheetElevation = 20.dp,
            sheetPeekHeight = imageWidth + with(LocalDensity.current) {
                // The holders store px, so they are converted with the current density before
                // being added; for example 80dp + 60px + 120px at density 2 gives a 170dp peek.
                footerHeight.intValue.toDp() + headerHeight.intValue.toDp()
            },
            backgroundColor = appColors().surfaceBackground,
        ) { innerPadding ->
            Box(
                modifier = modifier
                    .padding(innerPadding.updateBottomPaddingWith(cornerRadiusValue))
                    .fillMaxSize(),
            ) {
                // With the itinerary at 400px, a 16dp radius at density 2 (32px) and the sheet
                // halfway collapsed (fraction 0.5), this is 400 * 0.5 + 32 = 232px; fully
                // collapsed it falls to 32px.
                val sheetOffsetInPx =
                    interpolate(
                        sheetPeekHeight.intValue,
                        rideStatusSheetScaffoldState.bottomSheetState.getSheetFraction(),
                        LocalDensity.current.run { cornerRadiusValue.toPx() },
                    )

                // Receives the same sheet offset in px as the action section, so both follow the
                // sheet as it is dragged.
                RideMap(
                    markersInfo,
                    tracks.toImmutable(),
                    actionMapUpdate,
                    newCameraPositionFlow,
                    cameraUpdate,
                    sheetOffsetInPx,
                    onClick = onClick,
                )

                // Negative so the section moves up by the sheet's uncovered part.
                RideStatusActionSectionContainer(
                    isCancellationEnabled = isCancellationEnabled,
                    isShareRideEnabled = isShareRideEnabled,
                    isShareLocationEnabled = isShareLocationEnabled,
                    isHelpMenuEnabled = isHelpMenuEnabled,
                    showPaymentComponent = showPaymentComponent,
                    offsetY = -sheetOffsetInPx.toInt(),
                    onClick = onClick,
                )
            }
        }
    }

    val context = LocalContext.current
    // Keyed on Unit, so collection starts once when this composable enters composition;
    // showSnackbar suspends until the snackbar is dismissed or its action is pressed, so errors
    // queue and appear in order.
    LaunchedEffect(Unit) {
        ErrorChannel.of(errors).consumeEach {
            val errorMessage = it.asString(context)
            val action = context.getString(R.string.snackbar_action)
            snackbarHostState.showSnackbar(
                message = errorMessage,
                actionLabel = action,
                duration = SnackbarDuration.Indefinite,
            )
        }
    }
}

// Visible part of the measured sheet section plus the corner radius, in px.
private fun interpolate(height: Int, fraction: Float, offset: Float): Float =
    height * (1 - fraction) + offset

// How far the sheet is collapsed: 0 when expanded, 1 when collapsed.
@OptIn(ExperimentalMaterialApi::class)
private fun BottomSheetState.getSheetFraction(): Float =
    when (currentValue) {
        // Expanded with no drag gives 0; dragging toward collapsed raises it toward 1.
        BottomSheetValue.Expanded -> progress(currentValue, BottomSheetValue.Collapsed)
        // Measured from the collapsed end, so collapsed with 30% progress toward expanded gives
        // 0.7.
        BottomSheetValue.Collapsed -> 1 - progress(currentValue, BottomSheetValue.Expanded)
    }

@Composable
private fun PaddingValues.updateBottomPaddingWith(offset: Dp): PaddingValues {
    // Start and end padding depend on layout direction, so they are resolved before the values are
    // copied.
    val start = calculateStartPadding(LocalLayoutDirection.current)
    val end = calculateEndPadding(LocalLayoutDirection.current)
    // Only the bottom padding changes, lowered by the corner radius so the box extends under the
    // sheet's rounded top.
    return PaddingValues(
        start = start,
        top = calculateTopPadding(),
        end = end,
        bottom = calculateBottomPadding() - offset,
    )
}

/**
 * Shown as the whole sheet content while a loading message is present.
 */
@Composable
private fun RideStatusLoadingContent(
    loading: ErrorMessage,
) {
    // The 300dp minimum keeps the sheet tall enough to hold the indicator and message when nothing
    // else is measured.
    Column(
        modifier =
        Modifier
            .background(MaterialTheme.colors.surface)
            .heightIn(min = 300.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Indeterminate bar; it has no progress value.
        LinearProgressIndicator(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp),
            color = appColors().primary,
        )
        Spacer(Modifier.height(16.dp))
        Text(
            text = stringOf(loading),
        )
    }
}

/**
 * Builds the sheet's ride details and writes the measured heights back into the holders owned by
 * RideStatusContent.
 */
@OptIn(ExperimentalMaterialApi::class)
@Suppress("LongMethod", "LongParameterList")
@Composable
private fun RideStatusReadyContent(
    bottomSheetScaffoldScope: ColumnScope,
    sheetState: BottomSheetScaffoldState,
    imageWidth: Dp,
    headerText: ErrorMessage,
    highlightContent: HighlightContent,
    unlockState: UnlockState?,
    itineraryHops: MapState,
    footerContent: RideState,
    sheetPeekHeight: MutableIntState,
    footerHeight: MutableIntState,
    headerHeight: MutableIntState,
    onClick: (RideStatusAction) -> Unit,
) {
    // Fixed to imageWidth so its height matches the constant term of the peek height.
    RideStatusHeader(
        headerText,
        highlightContent,
        Modifier.height(imageWidth),
    )
    if (unlockState != null) {
        // Writes the height used for the peek height. When unlockState becomes null, it is taken
        // off again.
        UnlockStateComponent(
            unlockState,
            Modifier.onGloballyPositioned { footerHeight.intValue = it.size.height },
            onClick,
        )
    } else {
        // Runs after each successful composition without the component, so the peek height shrinks
        // back by the unlock component's height.
        SideEffect { footerHeight.intValue = 0 }
    }
    // Its measured height goes to sheetPeekHeight, which sets how far the footer moves and how
    // much of the sheet lifts the map.
    ItineraryHops(
        itineraryHops.toImmutable(),
        { onClick(RideStatusAction.ItineraryLinkClicked(it)) },
        Modifier
            .onGloballyPositioned { sheetPeekHeight.intValue = it.size.height }
            .background(appColors().surfaceBackground)
            .padding(horizontal = 16.dp, vertical = 8.dp),
        { onClick(RideStatusAction.ItineraryClicked) },
    )

    // Moves the footer up by the collapsed share of the section above it.
    RideStatusFooter(
        footerContent,
        Modifier
            .offset {
                // The offset lambda is read at placement, so drags move the footer without
                // recomposing; with a 400px itinerary and fraction 0.7 the footer moves up 280px,
                // and fully collapsed it moves up the whole 400px to sit just below the unlock
                // component inside the peek area.
                IntOffset(
                    0,
                    -(sheetPeekHeight.intValue * sheetState.bottomSheetState.getSheetFraction()).toInt(),
                )
            }
            .onGloballyPositioned { headerHeight.intValue = it.size.height },
        onClick,
    )
}
