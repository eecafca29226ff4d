/*
 * Reads and updates the user's privacy settings through the backend client; ApiPrivacyRepository
 * hands each call straight to ApiService and returns its VoucherResult as it comes.
 */
package data

import api.ApiService
import com.dormeria.lib.api.v1.models.ApiPrivacySettings
import results.VoucherResult

/** The user's privacy settings, as the backend keeps them. */
interface PrivacyRepository {

    suspend fun settings(): VoucherResult<ApiPrivacySettings>

    suspend fun update(settings: ApiPrivacySettings): VoucherResult<ApiPrivacySettings>
}

class ApiPrivacyRepository(private val service: ApiService) : PrivacyRepository {

    override suspend fun settings() = service.getPrivacySettings()

    override suspend fun update(settings: ApiPrivacySettings) = service.updatePrivacySettings(settings)
}
