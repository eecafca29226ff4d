package navigation

import androidx.fragment.app.Fragment
import paymentsetup.DestinationKind

/** Leads from a screen to the next one; the activity that hosts the screens is one. */
interface Navigator {

    fun navigateTo(destination: DestinationKind)

    fun navigateBack()
}

/** The navigator of [fragment]: the nearest parent fragment that is one, or else its activity. */
fun navigator(fragment: Fragment): Navigator =
    generateSequence(fragment.parentFragment) { it.parentFragment }.filterIsInstance<Navigator>().firstOrNull()
        ?: fragment.requireActivity() as Navigator
