// Stand-in for the support library's LoaderManager, handing on to the framework's.
package android.support.v4.app;

import android.app.LoaderManager;
import android.content.Loader;
import android.os.Bundle;
import android.support.v4.b.d;

public class x {
    /** Loader callbacks: a_() creates the loader, a(Object) is given its result. */
    public interface a_2 {
        d<?> a_();

        void a(Object data);
    }

    private final LoaderManager manager;

    public x(LoaderManager manager) {
        this.manager = manager;
    }

    /** Starts the loader of this id, or reconnects with the one that exists. */
    public d<?> a(int id, final a_2 callbacks) {
        return (d<?>) manager.initLoader(id, null, new LoaderManager.LoaderCallbacks<Object>() {
            @Override
            @SuppressWarnings("unchecked")
            public Loader<Object> onCreateLoader(int loaderId, Bundle args) {
                return (Loader<Object>) callbacks.a_();
            }

            @Override
            public void onLoadFinished(Loader<Object> loader, Object data) {
                callbacks.a(data);
            }

            @Override
            public void onLoaderReset(Loader<Object> loader) {
            }
        });
    }
}
