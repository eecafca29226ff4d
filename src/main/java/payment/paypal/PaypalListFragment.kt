/*
 * Shows a Compose screen of PayPal entries and sends its events to a fragment-scoped view model.
 * Adding goes straight to the view model. Deleting first asks for confirmation in a dialog.
 * View-model errors become snackbars, and the bottom bar shows loading and leads back. Navigation
 * comes from the view model's destinations stream, observed once the view exists.
 */
package payment.paypal

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.material.SnackbarResult
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.res.stringResource
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import common.R as CommonR
import composables.BackBottomBar
import ui.createComposeViewWithSnackbar
import actions.UserHasLogPayAccountAction
import dispatcher.dispatch
import extensions.observe
import kotlinx.coroutines.launch
import navigation.navigator

class PaypalListFragment : Fragment() {
  /**
   * Scoped to this fragment, so the dialog callback, snackbar handler and screen events all share
   * one view model.
   */
  private val viewModel: StateViewModel by viewModels { ViewModelFactory }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View {

    return createComposeViewWithSnackbar(
      content = { viewModel.uiState().collectAsState() },
      snackbarContent = { uiState, snackbarHostState ->
        val result = uiState.value
        PaypalListScreen(
          uiState = result,
          onEvent = {
            when (it) {
              is PaypalListEvent.Add -> viewModel.addPaypal()
              is PaypalListEvent.ConfirmDelete -> showDialogFor(it.item.id, it.item.name)
            }
          }
        )

        // Each error is shown in a snackbar whose action undoes the deletion
        LaunchedEffect(Unit) {
          // The key Unit keeps this collection running for as long as the composable stays in
          // composition, instead of restarting on each recomposition.
          viewModel.errors().collect { error ->
            launch {
              // Each error gets its own coroutine, because showSnackbar suspends until the
              // snackbar closes and would otherwise hold up later errors.
              val snackbarResult = snackbarHostState.showSnackbar(
                message = error.toText(requireContext()),
                actionLabel = requireContext().getString(CommonR.string.undo)
              )
              when (snackbarResult) {
                SnackbarResult.ActionPerformed -> viewModel.undoDelete()
                SnackbarResult.Dismissed -> {
                  // Do nothing
                }
              }
            }
          }
        }
      },
      bottomBarContent = { uiState -> BackBottomBar(stringResource(R.string.paypal_title), isLoading = uiState.value.isLoading) {
        navigator(this).navigateBack()
      } }
    )
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    // Runs every time the view is created, including after returning from the back stack.
    dispatch(UserHasLogPayAccountAction)
    observe(viewModel.destinations(), navigator(this)::navigateTo)
  }

  /**
   * Only the id reaches deletePaypal, and only on confirm; the name just fills in the message.
   */
  private fun showDialogFor(id: String, name: String) {
    MaterialAlertDialogBuilder(requireContext())
      .setTitle(R.string.paypal_delete_confirmation_title)
      .setMessage(getString(R.string.paypal_delete_confirmation_message, name))
      .setPositiveButton(CommonR.string.confirm) { _, _ -> viewModel.deletePaypal(id) }
      .setNegativeButton(CommonR.string.cancel, null)
      .show()
  }
}
