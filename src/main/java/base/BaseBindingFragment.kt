package base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding

/** A screen that may keep back to itself: [onBackPressed] returns true when it has handled it. */
interface BackPressHandler {

    fun onBackPressed(): Boolean

    /** Whether the screen holds changes that leaving would drop. */
    fun hasChanges(): Boolean
}

/**
 * A fragment whose view is a view binding, with a toolbar whose navigation button goes back. A
 * fragment that is a [BackPressHandler] sees each back press first.
 */
abstract class BaseBindingFragment<B : ViewBinding> : Fragment() {

    abstract val inflater: (LayoutInflater, ViewGroup?, Boolean) -> B

    abstract val toolbar: Toolbar

    private var _binding: B? = null

    /** The view's binding, from onCreateView until onDestroyView. */
    val binding: B get() = checkNotNull(_binding) { "No view" }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater(inflater, container, false).also { _binding = it }.root

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        toolbar.setNavigationOnClickListener { requireActivity().onBackPressedDispatcher.onBackPressed() }
        val handler = this as? BackPressHandler ?: return
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (!handler.onBackPressed()) {
                    isEnabled = false
                    requireActivity().onBackPressedDispatcher.onBackPressed()
                }
            }
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }
}
