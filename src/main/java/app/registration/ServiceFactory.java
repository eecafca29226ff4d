/*
 * Supplies RegistrationService from ServiceModule.provideService and fails on a null result.
 * RegistrationComponent uses this factory without caching, so every get calls provideService
 * again.
 */
package app.registration;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import delegate.RegistrationService;

public final class ServiceFactory implements Factory {
    private final ServiceModule module;

    public ServiceFactory(ServiceModule module) {
        this.module = module;
    }

    public static ServiceFactory create(ServiceModule module) {
        return new ServiceFactory(module);
    }

    public static RegistrationService provideService(ServiceModule module) {
        return (RegistrationService) Preconditions.checkNotNullFromProvides(module.provideService());
    }

    @Override
    public RegistrationService get() {
        return provideService(module);
    }
}
