/*
 * Supplies the registration MutableSharedFlow through get and the static provideBuffer. Both call
 * RegistrationModule.provideRegistrationBuffer, which makes a new flow on each call, and both fail
 * on a null result. RegistrationComponent caches this factory with DoubleCheck, so its delegates
 * share one flow.
 */
package app.registration;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import kotlinx.coroutines.flow.MutableSharedFlow;

public final class RegistrationBufferFactory implements Factory {
    private final RegistrationModule module;

    public RegistrationBufferFactory(RegistrationModule module) {
        this.module = module;
    }

    public static RegistrationBufferFactory create(RegistrationModule module) {
        return new RegistrationBufferFactory(module);
    }

    public static MutableSharedFlow provideBuffer(RegistrationModule module) {
        return (MutableSharedFlow) Preconditions.checkNotNullFromProvides(module.provideRegistrationBuffer());
    }

    @Override
    public MutableSharedFlow get() {
        return provideBuffer(module);
    }
}
