/*
 * Gives a share-ride delegate whose object overrides no members, built anew on each call.
 */
package app.users

import app.ride.state.ShareRideDelegate

/** The user's sharing of rides. */
interface Users {
    fun shareRideDelegate(): ShareRideDelegate

    companion object {
        fun create(): Users = object : Users {
            override fun shareRideDelegate(): ShareRideDelegate = object : ShareRideDelegate {}
        }
    }
}
