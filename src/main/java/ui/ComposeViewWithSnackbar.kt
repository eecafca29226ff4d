package ui

import android.view.View
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Scaffold
import androidx.compose.material.SnackbarHostState
import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.Fragment
import ui.theme.AppTheme

/**
 * The view of a Compose screen: a scaffold in the app's theme with a snackbar host, the content and
 * its bars. [content] gives the state that the content and the bars are drawn from.
 */
fun <S> Fragment.createComposeViewWithSnackbar(
    content: @Composable () -> State<S>,
    snackbarContent: @Composable (State<S>, SnackbarHostState) -> Unit,
    bottomBarContent: @Composable (State<S>) -> Unit = {},
    topBarContent: @Composable (State<S>) -> Unit = {},
): View = ComposeView(requireContext()).apply {
    setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
    setContent {
        AppTheme {
            val state = content()
            val snackbarHostState = remember { SnackbarHostState() }
            Scaffold(
                scaffoldState = rememberScaffoldState(snackbarHostState = snackbarHostState),
                topBar = { topBarContent(state) },
                bottomBar = { bottomBarContent(state) },
            ) { padding ->
                Box(Modifier.padding(padding)) { snackbarContent(state, snackbarHostState) }
            }
        }
    }
}
