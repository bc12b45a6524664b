// Stand-in for the support library's Loader, built on the framework Loader.
package android.support.v4.b;

import android.content.Context;
import android.content.Loader;

public class d<D> extends Loader<D> {
    /** The application context. */
    public final Context i;

    public d(Context context) {
        super(context);
        i = getContext();
    }

    /** Starts a load now. */
    public final void f() {
        forceLoad();
    }
}
