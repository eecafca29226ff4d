package screen

import android.view.View
import androidx.compose.material.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.fragment.app.Fragment
import ui.createComposeViewWithSnackbar

/** The view of a Compose screen whose [bar] is at the top; see [createComposeViewWithSnackbar]. */
fun <S> Fragment.ComposeView(
    viewState: @Composable () -> State<S>,
    content: @Composable (State<S>, SnackbarHostState) -> Unit,
    bar: @Composable (State<S>) -> Unit,
): View = createComposeViewWithSnackbar(viewState, content, topBarContent = bar)
