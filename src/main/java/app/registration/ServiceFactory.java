package app.registration;

import Zg.h_2;

import delegate.RegistrationService;

public final class ServiceFactory implements Zg.e_2 {
    private final ServiceModule module;

    public ServiceFactory(ServiceModule module) {
        this.module = module;
    }

    public static ServiceFactory create(ServiceModule module) {
        return new ServiceFactory(module);
    }

    public static RegistrationService provideService(ServiceModule module) {
        // Calls the module again on every invocation, so get() does not reuse an earlier result.
        return (RegistrationService) h_2.e(module.provideService());
    }

    @Override
    public RegistrationService get() {
        return provideService(module);
    }
}
