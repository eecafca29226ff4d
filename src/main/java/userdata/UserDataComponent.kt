/*
 * Gives access to the user's stored data and device settings.
 */
package userdata

import user.UserData
import user.UserSettings

interface UserDataComponent {

    fun userData(): UserData

    fun userSettings(): UserSettings
}
