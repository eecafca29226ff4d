package app.payment;

import Di.g_2;

public interface Provider {
    /**
     * Takes no arguments and returns a g_2 on each invoke.
     */
    g_2 invoke();
}
