/*
 * Dagger module for the privacy feature that provides a relay of the settings the user saved and
 * an API-backed repository.
 */
package userprivacy

import api.ApiService
import com.dormeria.lib.api.v1.models.ApiPrivacySettings
import com.jakewharton.rxrelay3.PublishRelay
import dagger.Module
import dagger.Provides
import data.ApiPrivacyRepository
import data.PrivacyRepository

/**
 * The relay is a field, so all injections from one module instance get the same relay.
 */
@Module
class PrivacyDependencies {
    /** The privacy settings that the user has just saved. */
    @get:Provides
    val subject: PublishRelay<ApiPrivacySettings> = PublishRelay.create()

    /**
     * This binding has no scope, so each injection gets a new ApiPrivacyRepository around the
     * given service.
     */
    @Provides
    fun createRepository(iokiService: ApiService): PrivacyRepository =
        ApiPrivacyRepository(iokiService)
}
