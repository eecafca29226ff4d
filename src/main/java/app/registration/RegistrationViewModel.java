package app.registration;

import Di.P_2;
import Di.g_2;

import delegate.CacheDelegate;
import delegate.DataDelegate;
import delegate.ServiceDelegate;
import delegate.SessionDelegate;

/**
 * RegistrationComponent hands out RegistrationVM as this type, building it from one service,
 * session, cache and data delegate.
 */
public abstract class RegistrationViewModel extends androidx.lifecycle.f0_2 implements ServiceDelegate, SessionDelegate, CacheDelegate, DataDelegate {
    public abstract g_2 events();

    public abstract P_2 state();

    public abstract g_2 registrationEvents();

    public abstract g_2 sessionEvents();

    public abstract g_2 cacheEvents();

    public abstract g_2 dataEvents();

    public abstract g_2 errorEvents();

    public abstract g_2 loadingEvents();

    public abstract g_2 navigationEvents();
}
