/*
 * Shows the saved credit cards and lets the user add one. When the view is created, it fits window
 * insets, records a list analytics event, attaches the adapter and the add button, and then
 * subscribes to the view model. The view model's card list goes to the adapter, its loading flag
 * drives the app-bar progress bar, and its errors open an OK dialog. Its navigation events go to
 * the fragment's navigator. The back press only records analytics.
 */
package payment.cards

import analytics.AnalyticsTracker
import analytics.events.CreditCardEvents
import analytics.events.DismissEvents
import analytics.events.ListEvents
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DividerItemDecoration
import base.BackPressHandler
import base.BaseBindingFragment
import common.R as CommonR
import dialogs.DialogBuilder
import message.ErrorMessage
import insets.ImeInsetsHelper
import insets.InsetsType
import navigator.NavigationHelper
import observers.LiveDataExtensions
import payment.cards.databinding.FragmentCreditCardListBinding
import views.ViewUtils

class CreditCardListFragment :
    BaseBindingFragment<FragmentCreditCardListBinding>(),
    BackPressHandler {

    /**
     * The base class uses this to inflate the binding, so `binding` is usable only between view
     * creation and view destruction.
     */
    override val inflater = FragmentCreditCardListBinding::inflate

    /**
     * The title is set again every time the toolbar is read, and the getter reaches through
     * `binding`, so it fails if read before the view exists.
     */
    override val toolbar: Toolbar get() = binding.appBar.toolbarContainer.toolbar.apply { title = getString(R.string.payment_credit_card_list_title) }

    /**
     * Created lazily on first access through the fixed factory, and kept for the fragment rather
     * than for each view instance.
     */
    private val viewModel: CreditCardListViewModel by viewModels(factoryProducer = ::viewModelFactory)

    /**
     * The adapter lives as long as the fragment, so each new view gets the same adapter and its
     * current list.
     */
    private val adapter = CreditCardsAdapter()

    /**
     * Reported through hasChanges to BackPressHandler callers.
     */
    private var changed = false

    override fun hasChanges() = changed

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The top inset pads the app bar, while both the list and the bottom spacer take the
        // bottom inset. The fitting takes effect only when install runs, after every view has been
        // registered.
        ImeInsetsHelper(requireActivity().window)
            .apply {
                fit(binding.appBar.appBarLayout) {
                    InsetsType.Top
                }
                fit(binding.recyclerView) {
                    InsetsType.Bottom
                }
                fit(binding.bottomSpace) {
                    InsetsType.Bottom
                }
            }.install()

        // Fires on each view creation, including when the view is rebuilt after returning from the
        // back stack.
        AnalyticsTracker.track(ListEvents)

        setupViews()
        viewModel.observeViewModel()
    }

    private fun setupViews() {
        binding.recyclerView.setEmptyView(binding.emptyGroup)
        binding.recyclerView.adapter = adapter
        // Adds a vertical divider between card rows.
        binding.recyclerView.addItemDecoration(DividerItemDecoration(binding.recyclerView.context, DividerItemDecoration.VERTICAL))

        binding.addCard.setOnClickListener(::onAddCardClicked)
    }

    /**
     * The `view` parameter is unused; it is there only so the method reference matches the click
     * listener signature.
     */
    private fun onAddCardClicked(view: View) {
        AnalyticsTracker.track(CreditCardEvents)
        viewModel.onAddCardClicked()
    }

    /**
     * Every observer uses the view's lifecycle as owner. Navigation goes through observeEvents rather
     * than observe.
     */
    fun CreditCardListViewModel.observeViewModel() {
        LiveDataExtensions.observe(viewLifecycleOwner, cards, ::submitCards)
        LiveDataExtensions.observe(viewLifecycleOwner, isLoading, ::setProgressVisible)
        LiveDataExtensions.observe(viewLifecycleOwner, errors, ::showErrorDialog)
        // The navigator is looked up once, when the subscription is made, and the bound reference
        // keeps that instance for every later event.
        LiveDataExtensions.observeEvents(
            viewLifecycleOwner,
            navigationEvents,
            NavigationHelper.navigatorOf(this@CreditCardListFragment)::navigateTo
        )
    }

    /**
     * Always returns the same singleton factory object.
     */
    private fun viewModelFactory(): ViewModelProvider.Factory =
        CreditCardListViewModelFactory

    private fun setProgressVisible(visible: Boolean) =
        ViewUtils.setVisible(binding.appBar.appProgressBar, visible)

    private fun submitCards(list: List<CreditCardListEntry>) =
        adapter.submitList(list)

    /**
     * Records the dismissal and returns false without doing anything else.
     */
    override fun onBackPressed(): Boolean {
        AnalyticsTracker.track(DismissEvents)
        return false
    }

    /**
     * If the fragment has no context, no dialog is shown and the expression returns null;
     * otherwise it returns the builder after showing it.
     */
    private fun showErrorDialog(message: ErrorMessage) =
        context?.let {
            DialogBuilder(it).apply {
                setMessage(message.resolve(it))
                // The OK button only dismisses the dialog.
                setPositiveButton(CommonR.string.ok, ::dismissDialog)
                show()
            }
        }

    /**
     * Ignores the button index `i`; the parameter only matches the dialog listener signature.
     */
    private fun dismissDialog(di: DialogInterface, i: Int) {
        di.dismiss()
    }
}
