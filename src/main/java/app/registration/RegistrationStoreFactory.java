package app.registration;

import Di.B_2;

import Zg.h_2;

public final class RegistrationStoreFactory implements Zg.e_2 {
    private final RegistrationModule module;

    public RegistrationStoreFactory(RegistrationModule module) {
        this.module = module;
    }

    public static RegistrationStoreFactory create(RegistrationModule module) {
        return new RegistrationStoreFactory(module);
    }

    public static B_2 provideStore(RegistrationModule module) {
        // get() runs this again on every call, so each call asks the module for a new store.
        return (B_2) h_2.e(module.provideRegistrationStore());
    }

    @Override
    public B_2 get() {
        return provideStore(module);
    }
}
