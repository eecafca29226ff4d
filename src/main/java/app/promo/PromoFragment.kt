/*
 * Shows the shared promo content beside the campaign code in a Compose view. The code lives in the
 * fragment's arguments, and onCreateView reads it and the promo content once, then hands both to
 * setContent.
 */
package app.promo

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.layout.Row
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.platform.ComposeView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment

/** Shows the promo icon with the code of the campaign it belongs to. */
class PromoFragment : Fragment() {

    /** Kept in the arguments, so it survives the fragment being recreated. */
    var campaignCode: String
        get() = requireArguments().getString(CAMPAIGN_CODE).orEmpty()
        set(value) {
            // Replaces the whole arguments bundle, so any other argument is dropped; until this
            // runs once, reading campaignCode throws from requireArguments.
            arguments = bundleOf(CAMPAIGN_CODE to value)
        }

    @Suppress("UNCHECKED_CAST")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ComposeView(requireContext()).apply {
            val promoContent = PromoSingletons.INSTANCE.promoContent as @Composable () -> Unit
            // Read once when the view is made, so a code set afterwards only shows once the view
            // is made again.
            val code = campaignCode
            setContent {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    promoContent()
                    Text(code)
                }
            }
        }

    private companion object {
        const val CAMPAIGN_CODE = "campaign_code"
    }
}
