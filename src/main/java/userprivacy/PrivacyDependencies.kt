package userprivacy

import api.ApiService
import data.ApiPrivacyRepository
import data.PrivacyRepository
import mi.b_2

class PrivacyDependencies {
    val subject: b_2 = b_2.D0()

    /**
     * Each call returns a new repository wrapping the given service.
     */
    fun createRepository(iokiService: ApiService): PrivacyRepository =
        ApiPrivacyRepository(iokiService)
}
