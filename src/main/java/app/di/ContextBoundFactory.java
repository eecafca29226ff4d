/*
 * Dagger factory that builds an ApiClient from the Context held by the stored provider. get()
 * reads the provider on every call, so each call yields a separate client.
 */
package app.di;

import dagger.internal.Factory;
import dagger.internal.Provider;

import android.content.Context;

public final class ContextBoundFactory implements Factory {
    private final Provider contextProvider;

    public ContextBoundFactory(Provider contextSource) {
        this.contextProvider = contextSource;
    }

    public static ContextBoundFactory create(Provider contextSource) {
        return new ContextBoundFactory(contextSource);
    }

    public static ApiClient createClient(Context context) {
        return new ApiClient(context);
    }

    @Override
    public ApiClient get() {
        Provider contextSource = this.contextProvider;
        Object object = contextSource.get();
        // The raw provider returns Object, so this cast throws ClassCastException if the provider
        // supplies anything but a Context.
        Context context = (Context) object;
        return ContextBoundFactory.createClient(context);
    }
}
