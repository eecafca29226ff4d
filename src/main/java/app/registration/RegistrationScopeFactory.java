package app.registration;

import Ai.P_2;

import Zg.h_2;

public final class RegistrationScopeFactory implements Zg.e_2 {
    private final RegistrationModule module;

    public RegistrationScopeFactory(RegistrationModule module) {
        this.module = module;
    }

    public static P_2 provideScope(RegistrationModule module) {
        // get() runs this again on every call, so each call asks the module for a new scope.
        return (P_2) h_2.e(module.provideRegistrationScope());
    }

    public static RegistrationScopeFactory create(RegistrationModule module) {
        return new RegistrationScopeFactory(module);
    }

    @Override
    public P_2 get() {
        return provideScope(module);
    }
}
