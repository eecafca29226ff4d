package app.registration;

import Zg.h_2;

public final class RegistrationBufferFactory implements Zg.e_2 {
    private final RegistrationModule module;

    public RegistrationBufferFactory(RegistrationModule module) {
        this.module = module;
    }

    public static RegistrationBufferFactory create(RegistrationModule module) {
        return new RegistrationBufferFactory(module);
    }

    public static Di.A_2 provideBuffer(RegistrationModule module) {
        // get() runs this again on every call, so each call asks the module for a new buffer.
        return (Di.A_2) h_2.e(module.provideRegistrationBuffer());
    }

    @Override
    public Di.A_2 get() {
        return provideBuffer(module);
    }
}
