package app.di;

import Zg.e_2;
import Zg.i_2;

import android.content.Context;

public final class ContextBoundFactory implements e_2 {
    private final i_2 contextProvider;

    public ContextBoundFactory(i_2 contextSource) {
        this.contextProvider = contextSource;
    }

    public static ContextBoundFactory create(i_2 contextSource) {
        return new ContextBoundFactory(contextSource);
    }

    public static ApiClient createClient(Context context) {
        return new ApiClient(context);
    }

    /**
     * Reads the Context again on every call and builds a new ApiClient each time; nothing is
     * cached.
     */
    @Override
    public ApiClient get() {
        i_2 contextSource = this.contextProvider;
        Object object = contextSource.get();
        // If contextProvider returns something that is not a Context, this cast throws
        // ClassCastException.
        Context context = (Context) object;
        return ContextBoundFactory.createClient(context);
    }
}
