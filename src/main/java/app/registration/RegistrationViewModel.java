/*
 * Declares the registration view model as an Android ViewModel that also implements the service,
 * session, cache and data delegate interfaces.
 */
package app.registration;

import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.StateFlow;

import delegate.CacheDelegate;
import delegate.DataDelegate;
import delegate.ServiceDelegate;
import delegate.SessionDelegate;

public abstract class RegistrationViewModel extends androidx.lifecycle.ViewModel implements ServiceDelegate, SessionDelegate, CacheDelegate, DataDelegate {
    public abstract Flow events();

    /**
     * The only member typed as a StateFlow; the other eight members are plain event Flows.
     */
    public abstract StateFlow state();

    public abstract Flow registrationEvents();

    public abstract Flow sessionEvents();

    public abstract Flow cacheEvents();

    public abstract Flow dataEvents();

    public abstract Flow errorEvents();

    public abstract Flow loadingEvents();

    public abstract Flow navigationEvents();
}
