/*
 * Binds the views of the phone-number login layout. inflate builds the view tree, and bind wraps
 * an existing one. Each field is looked up by id once, when the binding is constructed, so all of
 * them are ready to use right after inflate or bind returns.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.viewbinding.ViewBinding
import login.R

/** The views of the layout fragment_login_phone_number, written as view binding would generate them. */
class FragmentLoginPhoneNumberBinding private constructor(private val rootView: View) : ViewBinding {

    /**
     * requireViewById throws when the id is absent, so a layout missing any of these views fails
     * at construction instead of leaving a null field.
     */
    val scrollView: ScrollView = ViewCompat.requireViewById(rootView, R.id.scroll_view)
    val headlineTextView: TextView = ViewCompat.requireViewById(rootView, R.id.headline_text_view)
    val environmentTextView: TextView = ViewCompat.requireViewById(rootView, R.id.environment_text_view)
    val environmentSwitchView: TextView = ViewCompat.requireViewById(rootView, R.id.environment_switch_view)
    val numberEditText: EditText = ViewCompat.requireViewById(rootView, R.id.number_edit_text)
    val continueButton: Button = ViewCompat.requireViewById(rootView, R.id.continue_button)
    val privacyPolicyTextView: TextView = ViewCompat.requireViewById(rootView, R.id.privacy_policy_text_view)
    val termsOfServiceTextView: TextView = ViewCompat.requireViewById(rootView, R.id.terms_of_service_text_view)
    val imprintTextView: TextView = ViewCompat.requireViewById(rootView, R.id.imprint_text_view)
    val progressIndicator: ProgressBar = ViewCompat.requireViewById(rootView, R.id.progress_indicator)

    override fun getRoot(): View = rootView

    companion object {

        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentLoginPhoneNumberBinding {
            // Inflating with attach set to false still lets parent supply the layout params.
            // Adding the view by hand afterwards is what attaches it, and a null parent simply
            // skips that step.
            val view = inflater.inflate(R.layout.fragment_login_phone_number, parent, false)
            if (attachToParent) parent?.addView(view)
            return bind(view)
        }

        fun bind(view: View) = FragmentLoginPhoneNumberBinding(view)
    }
}
