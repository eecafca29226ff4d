/*
 * Shows the status page's unresolved incidents on a Compose screen. A state producer fetches them
 * once into a Result. The content then draws a spinner while that Result is null, and afterwards
 * an error text, an empty text or one line per incident. The top bar's back action navigates back.
 */
package statuspage

import android.content.pm.ApplicationInfo
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Text
import androidx.compose.runtime.produceState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.fragment.app.Fragment
import common.R as CommonR
import designsystem.TextActionItem
import kotlinx.coroutines.rx3.await
import navigation.navigator
import screen.ComposeView
import statusapi.ApiIncident

/** The incidents of the status page that are not resolved yet; an unreachable page shows its error. */
class StatusFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ComposeView(
            viewState = {
                produceState<Result<List<ApiIncident>>?>(null) {
                    // The debug flag follows the app's FLAG_DEBUGGABLE bit, so debuggable builds
                    // get a client made with debug = true.
                    val client = StatusPageClient(debug = requireContext().applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0)
                    // runCatching turns anything thrown by building the client, making the call or
                    // awaiting it into a failed Result instead of an exception.
                    value = runCatching { client.createRepository(client.createApi()).incidents().await() }
                }
            },
            content = { incidents, _ ->
                Column(Modifier.padding(16.dp)) {
                    val result = incidents.value
                    when {
                        // Null means the fetch has not finished yet. Failure is checked before
                        // getOrThrow, so the later branches do not throw.
                        result == null -> CircularProgressIndicator()
                        result.isFailure -> Text(stringResource(R.string.status_unavailable))
                        result.getOrThrow().isEmpty() -> Text(stringResource(R.string.status_no_incidents))
                        else -> result.getOrThrow().forEach { Text(stringResource(R.string.status_incident, it.name, it.status)) }
                    }
                }
            },
            bar = { TextActionItem(stringResource(CommonR.string.back), enabled = true) { navigator(this).navigateBack() } },
        )
}
