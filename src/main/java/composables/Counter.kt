/*
 * Draws a bordered horizontal stepper: a minus icon, the current value and a plus icon, separated
 * by thin dividers. It holds no state of its own, and taps only call onSubtractFromValue or
 * onAddToValue. The caller must change the value it passes back in for the shown number to move.
 * No bounds are applied to the value here.
 */
package composables

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape

import androidx.compose.material.Divider
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Remove

import androidx.compose.runtime.Composable

import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import resources.R

import ui.theme.themeColors

@Composable
fun Counter(
    value: Int,
    onAddToValue: () -> Unit,
    onSubtractFromValue: () -> Unit,
    modifier: Modifier = Modifier
) {
    // IntrinsicSize.Min sets the row's height to its tallest child's minimum height, which gives
    // the fillMaxHeight dividers a finite height to fill instead of stretching to the whole
    // available height.
    Row(
        modifier = modifier
            .padding(vertical = 8.dp)
            .border(1.dp, themeColors().foreground, RoundedCornerShape(4.dp))
            .height(IntrinsicSize.Min),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // clickable comes before padding, so the 12dp padding is part of the tap target rather
        // than outside it.
        Icon(
            imageVector = Icons.Filled.Remove,
            tint = themeColors().foreground,
            modifier = Modifier
                .clickable(onClick = onSubtractFromValue)
                .padding(12.dp),
            contentDescription = stringResource(R.string.counter_subtract)
        )

        Divider(
            modifier = Modifier
                .width(1.dp)
                .fillMaxHeight(),
            color = themeColors().foreground
        )

        // Shows value exactly as Int.toString gives it, so a negative number appears with a
        // leading minus sign.
        Text(
            text = value.toString(),
            modifier = Modifier.padding(horizontal = 20.dp),
            style = MaterialTheme.typography.h5
        )

        Divider(
            modifier = Modifier
                .width(1.dp)
                .fillMaxHeight(),
            color = themeColors().foreground
        )

        Icon(
            imageVector = Icons.Filled.Add,
            tint = themeColors().foreground,
            modifier = Modifier
                .clickable(onClick = onAddToValue)
                .padding(12.dp),
            contentDescription = stringResource(R.string.counter_add)
        )
    }
}
