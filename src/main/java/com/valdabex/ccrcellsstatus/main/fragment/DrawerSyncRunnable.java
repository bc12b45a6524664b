/*
 * Runnable that, when run, calls a() on the given fragment's drawerToggle, the same call
 * NavigationDrawerFragment.onConfigurationChanged ends with.
 */
package com.valdabex.ccrcellsstatus.main.fragment;

// Syncs the state of the drawer toggle
public final class DrawerSyncRunnable implements Runnable {
    final NavigationDrawerFragment fragment;

    public DrawerSyncRunnable(NavigationDrawerFragment navigationDrawerFragment) {
        fragment = navigationDrawerFragment;
    }

    @Override
    public final void run() {
        fragment.drawerToggle.a();
    }
}
