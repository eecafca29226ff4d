/*
 * Defines two load states, Generic and Interrupted, each a singleton held in INSTANCE behind a
 * private constructor. Equality is by class, hash codes are fixed constants, and toString gives
 * the bare state name, so the states compare and print as plain values.
 */
package app.status;

public interface LoadState {
    public static final class GenericState implements LoadState {
        public static final LoadState.GenericState INSTANCE;

        static {
            INSTANCE = new LoadState.GenericState();
        }

        private GenericState() {
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            // Matching by class still amounts to identity, since INSTANCE is the only object.
            if (!(other instanceof LoadState.GenericState)) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            // A constant hash keeps hashCode in line with the class-based equals.
            return 765309629;
        }

        @Override
        public String toString() {
            return "Generic";
        }
    }


    public static final class InterruptedState implements LoadState {
        public static final LoadState.InterruptedState INSTANCE;

        static {
            INSTANCE = new LoadState.InterruptedState();
        }

        private InterruptedState() {
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            // Same class-based equality as GenericState; the private constructor leaves INSTANCE
            // as the only object.
            if (!(other instanceof LoadState.InterruptedState)) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            // A constant hash keeps hashCode in line with the class-based equals.
            return 946009128;
        }

        @Override
        public String toString() {
            return "Interrupted";
        }
    }
}
