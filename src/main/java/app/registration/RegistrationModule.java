package app.registration;

import Ai.O_2;
import Ai.P_2;
import Ai.Q_2;

import Di.B_2;

import flowutils.StateFlowFactory;

public final class RegistrationModule {
    public final Di.A_2 provideRegistrationBuffer() {
        // The same module instance also supplies the scope and the store through their own
        // factories.
        return Di.H_2.b(0, 0, null, 7, null);
    }

    public final P_2 provideRegistrationScope() {
        return Q_2.a(new O_2("Registration").plus(Ai.f0_2.c().M1()));
    }

    public final B_2 provideRegistrationStore() {
        // The scope is taken from a direct call to provideRegistrationScope(), not from
        // RegistrationScopeFactory.
        return StateFlowFactory.create(RegistrationState.Initial.INSTANCE, provideRegistrationScope(), "Registration");
    }
}
