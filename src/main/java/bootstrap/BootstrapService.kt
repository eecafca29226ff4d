package bootstrap

import com.dormeria.lib.api.v1.models.ApiBootstrapResponse
import kotlinx.coroutines.CancellationException
import logging.Log
import logging.LogLevel

/**
 * Gives the bootstrap data: the provider, its products and the user.
 */
interface BootstrapService {

    suspend fun state(): BootstrapState

    sealed class BootstrapState {

        /** No bootstrap data could be loaded. */
        data object Unavailable : BootstrapState()

        data class Loaded(val data: ApiBootstrapResponse) : BootstrapState()
    }
}

/**
 * Loads the bootstrap data with [fetchBootstrap] the first time it is asked for and keeps it. A
 * failed load gives [BootstrapService.BootstrapState.Unavailable], and the next call tries again.
 */
class BootstrapRepository(
    private val fetchBootstrap: suspend () -> ApiBootstrapResponse?,
) : BootstrapService {

    @Volatile
    private var loaded: BootstrapService.BootstrapState.Loaded? = null

    override suspend fun state(): BootstrapService.BootstrapState {
        loaded?.let { return it }
        val response = try {
            fetchBootstrap()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            if (Log.isLoggable(LogLevel.WARN)) {
                Log.warn(this, "Failed to load the bootstrap", e)
            }
            null
        }
        return response?.let { BootstrapService.BootstrapState.Loaded(it).also { loaded = it } }
            ?: BootstrapService.BootstrapState.Unavailable
    }
}
