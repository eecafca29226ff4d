package fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewPropertyAnimator
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding
import app.AppComponentHolder
import com.google.android.material.snackbar.Snackbar
import message.ErrorMessage
import user.UserState

/**
 * A screen with the views of [VB]. It is shown only while the user is in one of its
 * [requiredStates], and it keeps the back button from leaving it unless [isBackAllowed].
 */
abstract class BaseFragment<VB : ViewBinding> : Fragment() {

    private var viewBinding: VB? = null

    /** The views; set from [onCreateView] to [onDestroyView]. */
    val binding: VB get() = checkNotNull(viewBinding)

    protected abstract fun inflater(): (LayoutInflater, ViewGroup?, Boolean) -> VB

    protected open fun isBackAllowed(): Boolean = true

    protected abstract fun requiredStates(): List<UserState>

    /** Starts the animation that shows the screen when it first appears. */
    protected open fun animateIn(): ViewPropertyAnimator? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater()(inflater, container, false).also { viewBinding = it }.root

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, object : OnBackPressedCallback(!isBackAllowed()) {
            override fun handleOnBackPressed() = Unit
        })
        if (savedInstanceState == null) animateIn()
    }

    override fun onStart() {
        super.onStart()
        if (AppComponentHolder.get().userData().state.value !in requiredStates()) {
            parentFragmentManager.beginTransaction().remove(this).commit()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        viewBinding = null
    }

    fun showMessage(message: ErrorMessage) {
        Snackbar.make(requireView(), message.resolve(requireContext()), Snackbar.LENGTH_LONG).show()
    }
}
