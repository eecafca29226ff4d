/*
 * An object that hands a fragment unchanged to the navigation package's navigator lookup.
 */
package navigator

import androidx.fragment.app.Fragment
import navigation.Navigator
import navigation.navigator

object NavigationHelper {

    fun navigatorOf(fragment: Fragment): Navigator = navigator(fragment)
}
