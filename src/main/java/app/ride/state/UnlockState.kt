/*
 * Models the unlock stages as a closed set, each carrying an optional string resource id for its
 * description. UnlockInProgress and Unlocked have no description, and ContactHelpService also
 * holds a phone number.
 */
package app.ride.state

import ridestatus.R

sealed interface UnlockState {
    val description: Int?

    data object SlideToUnlock : UnlockState {
        override val description: Int? = R.string.unlock_slide_to_unlock
    }

    data object UnlockInProgress : UnlockState {
        override val description: Int? = null
    }
    data object Unlocked : UnlockState {
        override val description: Int? = null
    }
    data object NotArrived : UnlockState {
        override val description: Int? = R.string.unlock_not_arrived
    }

    data class ContactHelpService(val phoneNumber: String) : UnlockState {
        override val description: Int? = R.string.unlock_contact_help_service
    }
}
