/*
 * Drawer toggle tied to a NavigationDrawerFragment; it extends a_2 and adds to three of its
 * callbacks after calling super. Both single-View callbacks invalidate the host's options menu
 * only while fragment.e() is true. a(View) also records, once, that the drawer has been learned.
 * The slide callback refreshes the fragment's computer adapter.
 */
package com.valdabex.ccrcellsstatus.main.fragment;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

public final class NavigationDrawerToggle extends android.support.v7.app.a_2 {

    private final NavigationDrawerFragment fragment;

    public NavigationDrawerToggle(NavigationDrawerFragment navigationDrawerFragment,
                                  Activity activity,
                                  DrawerLayout drawerLayout) {
        super(activity, drawerLayout);
        fragment = navigationDrawerFragment;
    }

    @Override
    public final void b(View drawerView) {
        super.b(drawerView);
        if (fragment.e()) {
            fragment.b().supportInvalidateOptionsMenu();
        }
    }

    @Override
    public final void a(View drawerView) {
        super.a(drawerView);
        if (fragment.e()) {
            // Written only the first time, under the literal key that NavigationDrawerFragment
            // reads through PREF_USER_LEARNED_DRAWER; later calls only invalidate the menu.
            if (!fragment.drawerLearned) {
                fragment.drawerLearned = true;
                PreferenceManager
                    .getDefaultSharedPreferences(fragment.b())
                    .edit()
                    .putBoolean("navigation_drawer_learned", true).apply();
            }
            fragment.b().supportInvalidateOptionsMenu();
        }
    }

    @Override
    public final void a(View drawerView, float slideOffset) {
        super.a(drawerView, slideOffset);
        // The adapter stays null until the fragment's first updateComputerSpinner, so earlier
        // calls skip the refresh.
        if (fragment.computerAdapter != null) {
            // Notify the computer change
            fragment.computerAdapter.notifyDataSetChanged();
        }
    }

}
