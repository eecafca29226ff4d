/*
 * Supplies the registration MutableStateFlow from RegistrationModule.provideRegistrationStore and
 * fails on a null result. That method makes a scope of its own, separate from the one
 * RegistrationScopeFactory gives out. RegistrationComponent caches the store per component.
 */
package app.registration;

import kotlinx.coroutines.flow.MutableStateFlow;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class RegistrationStoreFactory implements Factory {
    private final RegistrationModule module;

    public RegistrationStoreFactory(RegistrationModule module) {
        this.module = module;
    }

    public static RegistrationStoreFactory create(RegistrationModule module) {
        return new RegistrationStoreFactory(module);
    }

    public static MutableStateFlow provideStore(RegistrationModule module) {
        return (MutableStateFlow) Preconditions.checkNotNullFromProvides(module.provideRegistrationStore());
    }

    @Override
    public MutableStateFlow get() {
        return provideStore(module);
    }
}
