/*
 * Shows a dialog in a host activity under a given tag, as a suspend-style call through a
 * continuation. The nested DialogState types are singletons, each with one shared INSTANCE and a
 * private constructor, so identity, equals and hashCode all agree.
 */
package app.payment;

import androidx.fragment.app.FragmentActivity;

import kotlin.coroutines.Continuation;

public interface DialogPresenter {
    Object showDialog(FragmentActivity host, String tag, Continuation continuation);

    public static interface DialogState {
        public static final class ErrorState implements DialogPresenter.DialogState {
            public static final DialogPresenter.DialogState.ErrorState INSTANCE;

            static {
                INSTANCE = new DialogPresenter.DialogState.ErrorState();
            }

            private ErrorState() {
            }

            @Override
            public boolean equals(Object other) {
                if (this == other) {
                    return true;
                }
                // Equality is decided by class, which matches identity, because the private
                // constructor leaves INSTANCE as the only object.
                if (!(other instanceof DialogPresenter.DialogState.ErrorState)) {
                    return false;
                }
                return true;
            }

            @Override
            public int hashCode() {
                // A fixed constant keeps hashCode consistent with the class-wide equals.
                return 1365176011;
            }

            @Override
            public String toString() {
                // Prints the bare state name, with no class prefix.
                return "Error";
            }
        }


        public static final class StartedState implements DialogPresenter.DialogState {
            public static final DialogPresenter.DialogState.StartedState INSTANCE;

            static {
                INSTANCE = new DialogPresenter.DialogState.StartedState();
            }

            private StartedState() {
            }

            @Override
            public boolean equals(Object other) {
                if (this == other) {
                    return true;
                }
                // Same class-based equality as ErrorState, which again matches identity because
                // only INSTANCE exists.
                if (!(other instanceof DialogPresenter.DialogState.StartedState)) {
                    return false;
                }
                return true;
            }

            @Override
            public int hashCode() {
                // A fixed constant keeps hashCode consistent with the class-wide equals.
                return 1550923908;
            }

            @Override
            public String toString() {
                return "Started";
            }
        }
    }
}
