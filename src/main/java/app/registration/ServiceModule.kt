package app.registration

import delegate.RegistrationService

/** Hands the caller's [RegistrationService] to the registration component. */
class ServiceModule(private val service: RegistrationService) {

    fun provideService(): RegistrationService = service
}
