/*
 * Hosts the credit-purchase screen. A Compose view reads the view model's ui state, which starts
 * as Loading until the flow emits, and renders the screen and a top-bar action. User events go
 * back through dispatchEvent to the view model. Package selection and buy clicks are passed on to
 * the view model, while the Back event records an analytics click and returns control to the
 * activity. Messages from two view-model flows are shown in the snackbar while the composition is
 * active.
 */
package app.credits

import analytics.AnalyticsManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.res.stringResource
import androidx.fragment.app.Fragment
import androidx.fragment.app.setFragmentResult
import androidx.fragment.app.viewModels
import designsystem.TextActionItem
import kotlinx.coroutines.flow.merge
import screen.ComposeView
import tracking.AnalyticsClickEvent
import tracking.AnalyticsScreen

class BuyCreditsFragment : Fragment() {

    /**
     * Created lazily by the custom factory on first access and scoped to this fragment, so it
     * survives configuration changes.
     */
    private val viewModel: BuyCreditsViewModel by viewModels { BuyCreditsViewModelFactory() }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View =
        ComposeView(
            viewState = { viewModel.uiState.collectAsState(BuyCreditsState.Loading) },
            content = { viewState, snackbarHostState ->
                BuyCreditsScreen(
                    content = viewState.value,
                    snackbarHostState = snackbarHostState,
                    creditsCount = viewModel.creditsCount(),
                    creditsName = viewModel.creditNameForCount(),
                    onEvent = { event -> dispatchEvent(event) },
                    onBackClicked = { setFragmentResult("credits-fragment-bundle", Bundle.EMPTY) },
                )
                // Each purchase result and error is shown in the snackbar.
                LaunchedEffect(Unit) {
                    // Keyed on Unit, the effect starts once when it enters composition and stops
                    // when it leaves, so recomposition does not start a second collector.
                    merge(viewModel.purchaseEvents, viewModel.successEvents).collect {
                        snackbarHostState.showSnackbar(it.resolve(requireContext()))
                    }
                }
            },
            bar = { viewState ->
                TextActionItem(
                    text = stringResource(R.string.buy_credits_top_bar_action),
                    enabled = viewState.value.isTopBarActionEnabled,
                    onClick = { dispatchEvent(BuyCreditsEvent.Back) },
                )
            },
        )

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs on each view creation, so coming back from the back stack with a new view records
        // the screen again.
        AnalyticsManager.track(AnalyticsScreen.BuyCredits)
    }

    /**
     * Single entry point for screen events: only Back records analytics and leaves the screen.
     */
    private fun dispatchEvent(event: BuyCreditsEvent) {
        when (event) {
            is BuyCreditsEvent.SelectPackage -> viewModel.selectPackage(event.offeredCreditPackage)
            is BuyCreditsEvent.BuyClicked -> viewModel.onBuyClicked(event.request)
            is BuyCreditsEvent.Back -> {
                AnalyticsManager.track(AnalyticsClickEvent.GoBack)
                // The click is tracked before the back press, so it is recorded even if the
                // fragment is torn down.
                requireActivity().onBackPressed()
            }
        }
    }
}
