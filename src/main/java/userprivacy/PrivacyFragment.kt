/*
 * Shows the privacy information with a tracking switch below it, drawn from the view model's
 * settings flow. The switch row appears only once the settings are non-null. Toggling it sends new
 * ApiPrivacySettings to the view model, and the view model's errors are shown as snackbars. The
 * top bar's back action navigates back.
 */
package userprivacy

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.selection.toggleable
import androidx.compose.material.Switch
import androidx.compose.material.Text
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import com.dormeria.lib.api.v1.models.ApiPrivacySettings
import common.R as CommonR
import designsystem.TextActionItem
import feature.privacy.component.buildPrivacyComponent
import navigation.navigator
import screen.ComposeView
import screen.PrivacyScreen

/** The privacy screen with the user's privacy settings; a change is saved on the backend. */
class PrivacyFragment : Fragment() {

    /**
     * Scoped to this fragment and made by UserPrivacyViewModelFactory.
     */
    private val viewModel: UserPrivacyViewModel by viewModels { UserPrivacyViewModelFactory }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ComposeView(
            viewState = { viewModel.settings.collectAsState() },
            content = { settings, snackbarHostState ->
                val screen = remember {
                    // Remembered, so the component and its screen are built once per composition
                    // rather than on every recomposition. The information strings come from this
                    // fragment's resources.
                    buildPrivacyComponent(PrivacyScreen.Information(getString(R.string.privacy_information_title), getString(R.string.privacy_information_text))).privacyScreen()
                }
                Column {
                    screen.Content()
                    // While the settings are null, only the information is shown.
                    settings.value?.let { current ->
                        Row(
                            Modifier.fillMaxWidth().padding(16.dp).toggleable(current.trackingAccepted) { viewModel.update(ApiPrivacySettings(it)) },
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            // The weight lets the label take the row's free width, which pushes
                            // the switch to the end.
                            Text(stringResource(R.string.privacy_tracking), Modifier.weight(1f))
                            // onCheckedChange is null, so the row's toggleable handles the tap and
                            // the switch only shows the current value.
                            Switch(checked = current.trackingAccepted, onCheckedChange = null)
                        }
                    }
                }
                LaunchedEffect(Unit) { viewModel.errors.collect { snackbarHostState.showSnackbar(it.resolve(requireContext())) } }
            },
            bar = { TextActionItem(stringResource(CommonR.string.back), enabled = true) { navigator(this).navigateBack() } },
        )
}
