package navigation

import androidx.fragment.app.Fragment

/** Where a navigation request leads, with the arguments the destination opens with. */
interface NavDirections

/** Serves navigation requests; the activity that hosts the screens is one. */
interface NavController {

    fun navigate(directions: NavDirections)
}

object NavigationHelper {

    /** The nav controller of [fragment]: its activity. */
    fun navController(fragment: Fragment): NavController = fragment.requireActivity() as NavController
}
