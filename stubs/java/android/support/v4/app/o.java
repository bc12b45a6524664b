// Stand-in for the support library's FragmentManager, handing on to the framework's.
package android.support.v4.app;

import android.app.FragmentManager;

public class o {
    public final FragmentManager manager;

    public o(FragmentManager manager) {
        this.manager = manager;
    }

    /** Finds a fragment by its view id. */
    public j a(int id) {
        return (j) manager.findFragmentById(id);
    }

    /** Begins a transaction; as in the support library, its operations run in order, not reordered. */
    public u a() {
        return new u(manager.beginTransaction().setReorderingAllowed(false));
    }
}
