/*
 * Creates the registration event flow, a coroutine scope on the main dispatcher, and a state store
 * that starts at RegistrationState.Initial.
 */
package app.registration;

import kotlinx.coroutines.CoroutineName;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.channels.BufferOverflow;
import kotlinx.coroutines.flow.MutableSharedFlow;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.SharedFlowKt;

import flowutils.StateFlowFactory;

public final class RegistrationModule {
    public final MutableSharedFlow provideRegistrationBuffer() {
        // With no replay, no extra buffer and SUSPEND, emit waits until every subscriber takes the
        // value, and a value emitted with none is lost.
        return SharedFlowKt.MutableSharedFlow(0, 0, BufferOverflow.SUSPEND);
    }

    public final CoroutineScope provideRegistrationScope() {
        return CoroutineScopeKt.CoroutineScope(new CoroutineName("Registration").plus(Dispatchers.getMain().getImmediate()));
    }

    public final MutableStateFlow provideRegistrationStore() {
        // Calls provideRegistrationScope again, so the store gets its own new scope.
        return StateFlowFactory.create(RegistrationState.Initial.INSTANCE, provideRegistrationScope(), "Registration");
    }
}
