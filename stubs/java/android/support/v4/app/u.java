// Stand-in for the support library's FragmentTransaction, handing on to the framework's.
package android.support.v4.app;

import android.app.FragmentTransaction;

public class u {
    private final FragmentTransaction transaction;

    u(FragmentTransaction transaction) {
        this.transaction = transaction;
    }

    /** Adds a fragment to a container. */
    public u a(int containerId, j fragment) {
        transaction.add(containerId, fragment);
        return this;
    }

    /** Replaces the fragment of a container. */
    public u b(int containerId, j fragment) {
        transaction.replace(containerId, fragment);
        return this;
    }

    /** Commits. */
    public int a() {
        return transaction.commit();
    }
}
