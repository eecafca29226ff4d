/*
 * Global holder for the status and session providers. instance must be assigned before its first
 * read.
 */
package app.api

import apiclient.SessionProvider
import apiclient.StatusProvider

interface ServiceLocator {

    val api: StatusProvider
    val session: SessionProvider

    companion object {
        lateinit var instance: ServiceLocator
    }
}
