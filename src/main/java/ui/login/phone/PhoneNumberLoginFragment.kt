/*
 * Collects the user's phone number for login and renders the view model's state onto the layout.
 * After the base fragment sets up the view, onViewCreated applies window insets to the scroll
 * view, then binds view-model streams to views, navigation and dialogs, then wires edits and
 * clicks back to the view model. Pressing continue either shows a non-cancelable consent dialog
 * whose message links to the privacy policy, or reports NOT_ASKED straight away. Captcha dialog
 * outcomes return through onCaptchaSolved, with null for both cancellation and network errors.
 */
package ui.login.phone

import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import captcha.CaptchaDialog
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import common.R as CommonR
import databinding.FragmentLoginPhoneNumberBinding
import directions.LoginDirections
import environment.setupEnvironmentSwitch
import extensions.afterTextChangedDebounced
import extensions.openUrl
import extensions.setVisible
import extensions.showKeyboard
import extensions.toVisibility
import fragment.BaseFragment
import fragment.fadeIn
import fragment.isAnimatorScaleEnabled
import fragment.setAccessibilityRole
import insets.ImeInsetsHelper
import insets.InsetsFit
import login.R
import navigation.NavigationHelper
import extensions.observe
import optional.orNull
import user.UserState

/**
 * A [androidx.fragment.app.Fragment] to handle the entering of the user's phone number for login.
 */
class PhoneNumberLoginFragment : BaseFragment<FragmentLoginPhoneNumberBinding>() {

    /**
     * Created lazily on first access through this fragment's ViewModelProvider and the given
     * factory, so the same instance is reused while the provider keeps it.
     */
    private val viewModel by lazy {
        ViewModelProvider(this, PhoneNumberLoginViewModelFactory).get(PhoneNumberLoginViewModel::class.java)
    }

    private val requiredConsents = listOf(UserState.TermsOfService, UserState.Unauthorized)

    private val backAllowed = false

    private val bindingInflater = FragmentLoginPhoneNumberBinding::inflate
    override fun inflater() = bindingInflater

    override fun isBackAllowed() = backAllowed

    override fun requiredStates() = requiredConsents

    override fun animateIn() = binding.headlineTextView.fadeIn()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The scroll view is set to take padding from the insets on every side, and this rule is
        // registered before start() is called on the helper.
        with(ImeInsetsHelper(requireActivity().window)) {
            fit(binding.scrollView) {
                InsetsFit.Padding.of(InsetsFit.All)
            }
            start()
        }
        observeState(viewModel)
        setupListeners()
    }

    private fun observeState(loginViewModel: PhoneNumberLoginViewModel) {
        // The label is visible only when an environment name is present, and its text is set only
        // in that case.
        binding.environmentTextView.setVisible(
            loginViewModel.environmentName.isPresent
        )
        loginViewModel.environmentName.orNull()
            ?.let { message ->
                binding.environmentTextView.text =
                    message
            }
        observe(loginViewModel.openExternalLogin) {
            NavigationHelper.navController(this)
                .navigate(LoginDirections.toExternalLogin(it))
        }
        observe(loginViewModel.isLoading) {
            binding.progressIndicator.visibility = it.toVisibility()
        }
        observe(loginViewModel.isNumberInputEnabled) {
            binding.numberEditText.isEnabled = it
            // The keyboard opens automatically only when input becomes enabled and
            // isAnimatorScaleEnabled() reports false for the activity.
            if (it && !requireActivity().isAnimatorScaleEnabled()) {
                binding.numberEditText.showKeyboard()
            }
        }
        observe(loginViewModel.isContinueEnabled) {
            binding.continueButton.isEnabled = it
        }
        observe(loginViewModel.errorMessage) {
            showMessage(it)
        }
        // The emitted value is ignored; the same localized string is always shown as the field's
        // error.
        observe(loginViewModel.invalidNumberError) {
            val rawMessage = getString(R.string.phone_number_invalid)
            binding.numberEditText.error = rawMessage
        }
        observe(loginViewModel.openUrl) {
            requireContext().openUrl(it)
        }
        observe(loginViewModel.captcha) {
            // Cancelling and a network error both report null, so the view model receives the same
            // result for either.
            CaptchaDialog.create(
                requireContext(),
                it,
                submitSolution = { solution ->
                    viewModel.onCaptchaSolved(solution)
                },
                cancelProcess = {
                    viewModel.onCaptchaSolved(null)
                },
                onNetworkError = {
                    viewModel.onCaptchaSolved(null)
                }
            ).show()
        }
    }

    private fun setupListeners() {
        // Each debounced change is passed on as a plain string.
        binding.numberEditText.afterTextChangedDebounced {
            viewModel.onPhoneNumberChanged(
                it.toString()
            )
        }
        binding.privacyPolicyTextView.setOnClickListener {
            viewModel.onPrivacyPolicyClicked()
        }
        binding.privacyPolicyTextView.setAccessibilityRole(CommonR.string.accessibility_role_link)
        binding.termsOfServiceTextView.setOnClickListener {
            viewModel.onTermsOfServiceClicked()
        }
        binding.termsOfServiceTextView.setAccessibilityRole(CommonR.string.accessibility_role_link)
        binding.imprintTextView.setOnClickListener {
            viewModel.onImprintClicked()
        }
        binding.imprintTextView.setAccessibilityRole(CommonR.string.accessibility_role_link)
        binding.continueButton.setOnClickListener {
            // A pending consent has to be approved in a non-cancelable dialog before continuing
            if (viewModel.pendingConsent != null) {
                // The dialog has only a positive button and cannot be dismissed by back or outside
                // taps, so APPROVED is the only result it can send. The message view is looked up
                // after show(), and the !! throws if it is not found. LinkMovementMethod lets the
                // clickable span in the message react to taps.
                MaterialAlertDialogBuilder(requireContext())
                    .setTitle(R.string.consent_dialog_title)
                    .setMessage(buildLinkedText())
                    .setPositiveButton(CommonR.string.ok) { _, _ ->
                        viewModel.onConsentResult(ConsentStatus.APPROVED)
                    }
                    .setCancelable(false)
                    .show()
                    .findViewById<View>(android.R.id.message)!!
                    .let { it as TextView }
                    .movementMethod = LinkMovementMethod.getInstance()
            } else {
                // With no pending consent, continuing skips the dialog and reports NOT_ASKED.
                viewModel.onConsentResult(ConsentStatus.NOT_ASKED)
            }
        }
        binding.environmentSwitchView.setupEnvironmentSwitch(this)
    }

    /**
     * Only the first occurrence of the link text is made clickable. For example, if it starts at
     * index 10 and is 14 characters long, the span covers indices 10 to 24. If the link text is
     * missing from the message, the plain message is returned without any link.
     */
    private fun buildLinkedText(): CharSequence {
        val linkText = getString(R.string.consent_dialog_privacy_policy)
        val fullText = getString(R.string.consent_dialog_message)
        val start = fullText.indexOf(linkText)
        if (start == -1) return fullText
        return SpannableString(fullText).apply {
            setSpan(
                LinkSpan(requireContext()) {
                    viewModel.onPrivacyPolicyClicked()
                },
                start,
                start + linkText.length,
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE
            )
        }
    }
}
