/*
 * Builds the ApiService, wraps it in decorators and exposes it under narrower interfaces.
 * createService hands its settings to ServiceFactory.create with a log callback that does nothing.
 * The as* methods return the same instance, typed as CurrentRideService, StatusProvider or
 * SessionProvider.
 */
package app.api

import apiclient.AccessTokenProvider
import api.ApiService
import apiclient.CurrentRideService
import apiclient.RequestHeaders
import apiclient.ServiceFactory
import apiclient.SessionProvider
import apiclient.StatusProvider
import apiclient.TimeOffsetProvider
import decorator.ServiceDecoratorFactory

class ApiServiceModule {

    fun createService(
            baseUrl: String,
            requestHeaders: RequestHeaders,
            interceptors: Set<@JvmSuppressWildcards okhttp3.Interceptor>,
            accessTokenProvider: AccessTokenProvider,
            timeOffsetProvider: TimeOffsetProvider
    ) = ServiceFactory.create(
            baseUrl = baseUrl,
            requestHeaders = requestHeaders,
            accessTokenProvider = accessTokenProvider,
            interceptors = interceptors,
            timeOffsetProvider = timeOffsetProvider,
            logMessage = { Unit })

    /**
     * Decorators are applied in the set's iteration order, each one wrapping the previous result.
     * An empty set returns the service unchanged.
     */
    fun applyDecorators(service: ApiService, decoratorFactories: Set<ServiceDecoratorFactory>): ApiService {
        return decoratorFactories.fold(service) { decorated, factory -> factory.decorate(decorated) }
    }

    fun asRetryable(service: ApiService): CurrentRideService = service

    fun asStatusProvider(service: ApiService): StatusProvider = service

    fun asSessionProvider(service: ApiService): SessionProvider = service
}
