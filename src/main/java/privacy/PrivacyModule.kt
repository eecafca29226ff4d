package privacy

import userprivacy.PrivacyDependencies

/** Holds the one privacy module of the app, so that every component shares its subject. */
object PrivacyModule {

    private val dependencies = PrivacyDependencies()

    fun get(): PrivacyDependencies = dependencies
}
