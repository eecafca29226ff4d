/*
 * Shows the registration screen in Compose: a spinner while loads run, the provider and products
 * once the state has loaded, and the text of the chosen payment method. The view model comes from
 * a registration component built over the app, network, payment-core and UI dependencies. Two
 * effects collect the view model's flows for as long as the content is shown. Cache events set the
 * payment-method text. The other events drive the loading count, the error snackbars and
 * navigation, and each snackbar is launched in its own coroutine so that collecting goes on while
 * it shows.
 */
package app.registration

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Text
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.AppComponentHolder
import app.payment.PaymentCoreComponent
import appui.UiComponent
import common.R as CommonR
import designsystem.TextActionItem
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import message.ErrorMessage
import message.stringOf
import navigation.navigator
import network.NetworkComponentHolder
import screen.ComposeView

/**
 * The registration: the user's state with the provider, the payment method that it chose, and
 * the way on to adding one; once complete it leads back to the home.
 */
class RegistrationFragment : Fragment() {

    /**
     * The factory runs only when the fragment's view-model store has no view model yet, and it
     * builds a new component each time it runs; its requireActivity means that first access must
     * come while the fragment is attached.
     */
    private val viewModel: RegistrationViewModel by viewModels {
        object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                // The same app component serves as both the app dependencies and the data
                // component.
                val appComponent = AppComponentHolder.get()
                return RegistrationComponent.builder()
                    .setAppDependencies(appComponent)
                    .setDataComponent(appComponent)
                    .setNetworkComponent(NetworkComponentHolder.get())
                    .setCoreComponent(PaymentCoreComponent.instance)
                    .setUiComponent(requireActivity() as UiComponent)
                    // The screen reads the loaded state from the view model.
                    .setServiceModule(ServiceModule {})
                    .build()
                    .getRegistrationViewModel() as T
            }
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ComposeView(
            viewState = { (viewModel.state() as StateFlow<RegistrationState>).collectAsState() },
            content = { state, snackbarHostState ->
                var paymentMethod by remember { mutableStateOf<ErrorMessage?>(null) }
                var running by remember { mutableIntStateOf(0) }
                Column(Modifier.padding(16.dp)) {
                    // running counts Loading(true) events minus Loading(false) ones, so the
                    // spinner stays up while any load is open; for example, true, true, false
                    // leaves 1 and the spinner still shows.
                    if (running > 0) CircularProgressIndicator()
                    when (val registration = state.value) {
                        is RegistrationState.Loaded -> {
                            Text(stringResource(R.string.registration_provider, registration.provider.name))
                            // The product ids are joined with the default separator, so ["a", "b"]
                            // shows as "a, b".
                            Text(stringResource(R.string.registration_products, registration.productIds.joinToString()))
                        }
                        RegistrationState.Unavailable -> Text(stringResource(CommonR.string.generic_error))
                        // Initial adds nothing, which leaves only the spinner if a load is
                        // running.
                        RegistrationState.Initial -> Unit
                    }
                    // This stays null until the first cache event arrives, so no payment-method
                    // line shows before then.
                    paymentMethod?.let { Text(stringResource(R.string.registration_payment_method, stringOf(it))) }
                }
                LaunchedEffect(Unit) {
                    (viewModel.cacheEvents() as Flow<RegistrationEvent.Cache>).collect { paymentMethod = it.text }
                }
                LaunchedEffect(Unit) {
                    // Collecting the events starts the registration's delegates.
                    (viewModel.events() as Flow<RegistrationEvent>).collect { event ->
                        when (event) {
                            is RegistrationEvent.Loading -> running += if (event.isLoading) 1 else -1
                            is RegistrationEvent.Error -> launch { snackbarHostState.showSnackbar(event.message.resolve(requireContext())) }
                            is RegistrationEvent.Navigation -> navigator(this@RegistrationFragment).navigateTo(event.destination)
                            else -> Unit
                        }
                    }
                }
            },
            bar = { TextActionItem(stringResource(CommonR.string.back), enabled = true) { navigator(this).navigateBack() } },
        )
}
