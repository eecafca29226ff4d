/*
 * Draws a dropdown of three settings choices and reports every outcome through the single
 * `onClick` callback as a ReadyStateAction. Whether the menu is shown depends only on the caller's
 * `expanded` flag, so the menu stays open until the caller reacts to CloseSettingsMenu.
 */
package ride.search.ready

import androidx.compose.material3.DropdownMenu
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp
import ride.search.R
import ride.search.actions.ReadyStateAction

/**
 * With the default offset, the menu is placed with no shift from its anchor.
 */
@Composable
fun SettingsDropDownMenu(
    expanded: Boolean,
    offset: DpOffset = DpOffset(0.dp, 0.dp),
    onClick: (ReadyStateAction) -> Unit
) {
    // Dismissing by tapping outside sends only CloseSettingsMenu, with no selection.
    DropdownMenu(
        expanded = expanded,
        onDismissRequest = { onClick(ReadyStateAction.CloseSettingsMenu) },
        offset = offset
    ) {
        // Each option closes the menu before reporting the chosen setting.
        SettingsDropDownMenuItem(
            painterResource(R.drawable.ic_settings_first),
            stringResource(R.string.settings_first),
            { onClick(ReadyStateAction.CloseSettingsMenu); onClick(ReadyStateAction.SelectFirstSetting) }
        )
        // A tap sends two separate callbacks, so the caller handles the close action before the
        // select action.
        SettingsDropDownMenuItem(
            painterResource(R.drawable.ic_settings_second),
            stringResource(R.string.settings_second),
            { onClick(ReadyStateAction.CloseSettingsMenu); onClick(ReadyStateAction.SelectSecondSetting) }
        )
        SettingsDropDownMenuItem(
            painterResource(R.drawable.ic_settings_third),
            stringResource(R.string.settings_third),
            { onClick(ReadyStateAction.CloseSettingsMenu); onClick(ReadyStateAction.SelectThirdSetting) }
        )
    }
}
