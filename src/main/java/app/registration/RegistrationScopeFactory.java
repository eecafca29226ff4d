/*
 * Supplies the registration CoroutineScope by calling RegistrationModule.provideRegistrationScope,
 * which builds a fresh scope on each get. RegistrationComponent caches it with DoubleCheck, so its
 * delegates share one scope.
 */
package app.registration;

import kotlinx.coroutines.CoroutineScope;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class RegistrationScopeFactory implements Factory {
    private final RegistrationModule module;

    public RegistrationScopeFactory(RegistrationModule module) {
        this.module = module;
    }

    public static CoroutineScope provideScope(RegistrationModule module) {
        return (CoroutineScope) Preconditions.checkNotNullFromProvides(module.provideRegistrationScope());
    }

    public static RegistrationScopeFactory create(RegistrationModule module) {
        return new RegistrationScopeFactory(module);
    }

    @Override
    public CoroutineScope get() {
        return provideScope(module);
    }
}
