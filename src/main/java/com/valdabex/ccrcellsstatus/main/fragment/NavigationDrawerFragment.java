/*
 * Drives a navigation drawer whose two lists share one position space: main rows map to 0–2 and
 * sub rows, offset by 3, to 3–5. selectItem is the common path for list clicks, restored state and
 * outside callers. Each selection records selectedPosition, checks the matching row and derives
 * selectedTitle, saves the spinner's computer name to default preferences, calls f(drawerView) on
 * drawerLayout when it is set, and forwards the position to the host's NavigationDrawerCallbacks.
 * The computer spinner is filled from DiveDatasource and reselects the saved name, and an account
 * row either starts AccountManager.addAccount or shows the account found. drawerLayout, drawerView
 * and drawerToggle are public and not assigned here; DrawerSyncRunnable reads drawerToggle, while
 * NavigationDrawerToggle writes drawerLearned and notifies computerAdapter.
 */
package com.valdabex.ccrcellsstatus.main.fragment;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.j;
import android.support.v4.app.k;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.e;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.valdabex.ccrcellsstatus.R;
import com.valdabex.ccrcellsstatus.accountmanager.helper.AccountSyncHelper;
import com.valdabex.ccrcellsstatus.accountmanager.helper.SyncResultCallback;
import com.valdabex.ccrcellsstatus.common.database.DiveDatasource;
import com.valdabex.ccrcellsstatus.common.model.OxygenCell;
import com.valdabex.ccrcellsstatus.main.drawer.DrawerItemAdapter;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
public class NavigationDrawerFragment extends j {
    private static final String TAG = NavigationDrawerFragment.class
        .getSimpleName();

    /**
     * Shared preference tracking whether the user has already opened the drawer.
     */
    private static final String PREF_USER_LEARNED_DRAWER = "navigation_drawer_learned";

    /**
     * A pointer to the current callbacks instance (the Activity).
     */
    private NavigationDrawerCallbacks callbacks;
    /**
     * Spinner for selection of the computer.
     */
    public Spinner computerSpinner;
    /**
     * Helper component that ties the action bar to the navigation drawer.
     */
    public android.support.v7.app.a_2 drawerToggle;

    /**
     * Not assigned in this class; isDrawerOpen, selectItem and a(Menu, MenuInflater) all check it
     * for null first, so selection and menus still work while it is unset.
     */
    public DrawerLayout drawerLayout;
    /**
     * Shows positions 0–2; its click listener adds offset 0, so the row index equals the position.
     */
    private ListView mainList;
    /**
     * Shows positions 3–5; its click listener adds 3, so row 1 becomes position 4, and
     * highlightSelectedItem subtracts 3 again.
     */
    private ListView subList;
    /**
     * View handed to drawerLayout by isDrawerOpen and selectItem; like drawerLayout, it is not
     * assigned in this class.
     */
    public View drawerView;

    /**
     * Combined index over both lists, 0 until a selection or restored state changes it; saved by
     * e(Bundle) and restored by b(Bundle) under selected_navigation_drawer_position.
     */
    private int selectedPosition = 0;

    /**
     * Name of the checked row, or the app name when selectedPosition falls outside 0–5; recomputed
     * by highlightSelectedItem only once both lists exist.
     */
    public String selectedTitle;

    /**
     * Null until view creation loads it; highlightSelectedItem indexes it only after the lists,
     * set in the same method, are non-null.
     */
    private List<OxygenCell> mainItems;

    /**
     * Loaded from the sub resource arrays; index 0 here corresponds to position 3.
     */
    private List<OxygenCell> subItems;


    /**
     * Created on the first updateComputerSpinner call and refilled in place afterwards, so the
     * spinner and NavigationDrawerToggle, which notifies it, keep one instance.
     */
    ArrayAdapter<String> computerAdapter;

    /**
     * Visible only while updateAccountView finds no account; it shares with accountName the
     * listener that starts addAccount.
     */
    private Button accountButton;
    private TextView accountName;

    /**
     * Set true only when b(Bundle) receives a saved bundle; never reset in this class.
     */
    public boolean fromSavedState;
    /**
     * Loaded from PREF_USER_LEARNED_DRAWER with default false; NavigationDrawerToggle sets it to
     * true and persists the same key the first time its a(View) runs while e() is true.
     */
    public boolean drawerLearned;

    public NavigationDrawerFragment() {
    }

    /**
     * Reads the learned flag, restores selectedPosition, then calls selectItem. While the list
     * views and spinner are still null, selectItem can neither highlight a row nor store a
     * computer, so view creation repeats the highlight with the restored position.
     */
    @Override
    public final void b(Bundle savedInstanceState) {
        super.b(savedInstanceState);

        // Read in the flag indicating whether or not the user has demonstrated awareness of the
        // drawer. See PREF_USER_LEARNED_DRAWER for details.
        drawerLearned = PreferenceManager
            .getDefaultSharedPreferences(b())
            .getBoolean(PREF_USER_LEARNED_DRAWER, false);

        // A null bundle keeps position 0; a bundle lacking the key also yields 0, the default of
        // getInt.
        if (savedInstanceState != null) {
            selectedPosition = savedInstanceState
                .getInt("selected_navigation_drawer_position");
            fromSavedState = true;
        }

        // Select either the default item (0) or the last selected item.
        selectItem(selectedPosition);
    }

    @Override
    public final void d(Bundle savedInstanceState) {
        super.d(savedInstanceState);

        // Indicate that this fragment would like to influence the set of actions in the action bar.
        g();
    }

    /**
     * Order matters: the lists must be found and mainItems and subItems loaded before
     * highlightSelectedItem indexes them. accountButton and accountName must be found before
     * updateAccountView dereferences them.
     */
    @Override
    public final View a(LayoutInflater inflater, ViewGroup container) {
        final View rootView = inflater.inflate(
            R.layout.fragment_navigation_drawer, container, false);

        mainList = (ListView) rootView.findViewById(R.id.main_drawer_list);
        subList = (ListView) rootView.findViewById(R.id.sub_drawer_list);

        computerSpinner = (Spinner) rootView.findViewById(R.id.main_listComputers);

        // The offsets turn row indices into the shared position space, so sub row 2 becomes
        // selectItem(5).
        mainList.setOnItemClickListener(new ItemClickListener(0));
        subList.setOnItemClickListener(new ItemClickListener(3));

        // Group 0 falls to the default branch of loadItems and reads the main arrays; 1 reads the
        // sub arrays.
        mainItems = loadItems(0);
        DrawerItemAdapter mainAdapter = new DrawerItemAdapter(b(), mainItems);
        mainList.setAdapter(mainAdapter);

        subItems = loadItems(1);
        DrawerItemAdapter subAdapter = new DrawerItemAdapter(b(), subItems);
        subList.setAdapter(subAdapter);

        accountButton = (Button) rootView.findViewById(R.id.accountButton);
        accountName = (TextView) rootView.findViewById(R.id.accountName);

        // Shared by the button and the name label, so tapping either starts addAccount for the
        // app's account type with token type full and no features or options; the outcome goes to
        // a SyncResultCallback wrapping a fresh AccountSyncHelper.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AccountSyncHelper accountSyncHelper = new AccountSyncHelper();
                k activity = b();
                final AccountManager accountManager = AccountManager.get(activity);

                accountManager.addAccount("com.valdabex.ccrcellsstatus",
                    "full", null, null,
                    activity,
                    new SyncResultCallback(
                        accountSyncHelper), null);
            }
        };

        accountButton.setOnClickListener(listener);
        accountName.setOnClickListener(listener);

        updateAccountView();

        // Populate the computer spinner
        updateComputerSpinner();

        // Applies the position restored in b(Bundle), which could not be highlighted at that time.
        highlightSelectedItem();

        return rootView;
    }

    public final void updateAccountView() {
        AccountSyncHelper accountSyncHelper = new AccountSyncHelper();
        Account account = accountSyncHelper.findAccount(b());

        if (account == null) {
            accountButton.setVisibility(View.VISIBLE);
            accountName.setText("");
        } else {
            accountButton.setVisibility(View.GONE);
            accountName.setText(String.format("Portal : @%s", account.name));
        }
    }

    /**
     * False whenever drawerLayout is unset; otherwise, the result of DrawerLayout.g on drawerView.
     */
    public final boolean isDrawerOpen() {
        return drawerLayout != null && DrawerLayout.g(drawerView);
    }

    /**
     * Handle item selection
     */
    public final void selectItem(int position) {
        // Stored first so highlightSelectedItem and a later e(Bundle) see the new position.
        selectedPosition = position;

        highlightSelectedItem();

        // Store the selected computer
        String selectedComputer = getSelectedComputer();
        // Skipped when the spinner is unset or has no selection (getSelectedItem then gives null),
        // so any previously stored name stays; the key is the one updateComputerSpinner reads
        // back.
        if (!TextUtils.isEmpty(selectedComputer)) {
            final String computerPrefKey = a(R.string.pref_key_computer_selected);
            SharedPreferences.Editor spEdit = PreferenceManager
                .getDefaultSharedPreferences(b()).edit();
            spEdit.putString(computerPrefKey, selectedComputer);
            spEdit.apply();
        }

        if (this.drawerLayout != null) {
            this.drawerLayout.f(this.drawerView);
        }

        // Null before a(Context) and after s(), in which case no host is told; the position passed
        // is the combined 0–5 index.
        if (callbacks != null) {
            callbacks.onNavigationDrawerItemSelected(position);
        }
    }

    /**
     * Does nothing until both lists exist. Positions 0–2 check a main row, and 3–5 check the sub
     * row at the position minus 3; for example, 4 checks sub row 1 and takes subItems.get(1).name.
     * Any other value checks nothing and leaves the app name. Each label array needs at least
     * three entries for its range.
     */
    private void highlightSelectedItem() {
        if (mainList != null && subList != null) {
            selectedTitle = b().getString(R.string.app_name);
            // Highlight menu entry
            if (selectedPosition >= 0 && selectedPosition < 3) {
                mainList.setItemChecked(selectedPosition, true);
                selectedTitle = mainItems.get(selectedPosition).name;
            } else if (selectedPosition >= 3 && selectedPosition < 6) {
                subList.setItemChecked(selectedPosition - 3, true);
                selectedTitle = subItems.get(selectedPosition - 3).name;
            }
        }
    }

    /**
     * The Context passed in must implement NavigationDrawerCallbacks; otherwise the cast fails and
     * a ClassCastException with a clearer message is thrown.
     */
    @Override
    public final void a(Context context) {
        super.a(context);
        try {
            callbacks = (NavigationDrawerCallbacks) context;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    /**
     * Afterwards, selectItem still updates state and preferences but notifies no host until
     * a(Context) sets callbacks again.
     */
    @Override
    public final void s() {
        super.s();
        callbacks = null;
    }

    /**
     * The key must match the one b(Bundle) reads.
     */
    @Override
    public final void e(Bundle outState) {
        super.e(outState);
        outState.putInt("selected_navigation_drawer_position", selectedPosition);
    }

    /**
     * drawerToggle is used without a null check, so it must be set before this runs; the field b
     * is refreshed only while d is false, then a() runs, the same call DrawerSyncRunnable makes.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forward the new configuration the drawer toggle component.
        android.support.v7.app.a_2 toggle = drawerToggle;
        if (!toggle.d) {
            toggle.b = toggle.b();
        }
        toggle.a();
    }

    /**
     * Adds the global menu and calls b() then a() on the action bar only while isDrawerOpen is
     * true; super runs in both cases.
     */
    @Override
    public final void a(Menu menu, MenuInflater inflater) {
        // If the drawer is open, show the global app actions in the action bar.
        if (drawerLayout != null && isDrawerOpen()) {
            inflater.inflate(R.menu.global, menu);
            ActionBar actionBar = getAppActionBar();
            actionBar.b();
            actionBar.a();
        }
        super.a(menu, inflater);
    }

    /**
     * Handles only the home item while toggle.c is true, and for that item always returns true,
     * even when neither drawer call runs. Other items, or home while c is false, go to super.
     */
    @Override
    public final boolean a(MenuItem item) {
        boolean handled = false;
        android.support.v7.app.a_2 toggle = drawerToggle;

        // Let the drawer toggle handle the Home/Up button
        if (item != null && item.getItemId() == android.R.id.home && toggle.c) {
            // Lock mode of the start drawer from the toggle's layout, compared with 2 and 1 below.
            int lockMode = toggle.a.a(Gravity.START);
            View startDrawer = toggle.a.b(Gravity.START);
            // With no start drawer, handled stays false. Cases: handled with mode 0 calls f on the
            // drawer; handled with mode 2 falls through to b(); unhandled with mode 1 calls
            // nothing.
            if (startDrawer != null) {
                handled = DrawerLayout.h(startDrawer);
            }
            // 2: locked open, 1: locked closed
            if (handled && lockMode != 2) {
                DrawerLayout layout = toggle.a;
                View drawer = layout.b(Gravity.START);
                if (drawer == null) {
                    throw new IllegalArgumentException("No drawer view found with gravity "
                        + DrawerLayout.c(Gravity.START));
                }
                layout.f(drawer);
            } else if (lockMode != 1) {
                toggle.a.b();
            }
            handled = true;
        }

        if (handled) {
            return true;
        }

        return super.a(item);
    }

    /**
     * Casts b() to e and follows c().a(); a host of any other type makes the cast throw
     * ClassCastException.
     */
    public final ActionBar getAppActionBar() {
        return ((e) b()).c().a();
    }

    /**
     * Loads the items displayed in the main (0) or sub (1) drawer menu
     */
    private List<OxygenCell> loadItems(int group) {
        // Prepare the items of the menu

        String[] labels;
        TypedArray icons;

        // Group 1 selects the sub arrays; every other value, including 0, selects the main ones.
        switch (group) {
            case 1: {
                labels = c().getStringArray(R.array.drawer_sub_item_labels);
                icons = c().obtainTypedArray(
                    R.array.drawer_sub_item_icons);
            }
            break;
            default: {
                labels = c().getStringArray(R.array.drawer_main_item_labels);
                icons = c().obtainTypedArray(
                    R.array.drawer_main_item_icons);
            }
        }

        List<OxygenCell> items = new ArrayList<OxygenCell>(labels.length);

        // The labels set the count, and icons are read at the same index, giving -1 when entry i
        // has no resource; all reads happen before the array is recycled, after which it may not
        // be used.
        for (int i = 0; i < labels.length; i ++) {
            items.add(new OxygenCell(labels[i], icons.getResourceId(i, -1)));
        }

        // Recycle the array of icons
        icons.recycle();

        return items;
    }

    /**
     * Reads the computer names and the stored name, creates the adapter on the first call or
     * refills the existing one, then reselects the stored name. The first call needs
     * computerSpinner set, since it attaches the adapter without a null check.
     */
    public final void updateComputerSpinner() {
        DiveDatasource diveDatasource = new DiveDatasource(b());

        List<String> list = diveDatasource.getComputers();

        // Closed right after the names are read; only the returned list is used afterwards.
        diveDatasource.close();

        final String computerPrefKey = a(R.string.pref_key_computer_selected);
        SharedPreferences prefs = PreferenceManager
            .getDefaultSharedPreferences(b());
        String storedComputer = prefs.getString(computerPrefKey, null);

        if (computerAdapter == null) {
            // Create the adapter for the computer spinner
            computerAdapter = new ArrayAdapter<String>(b(),
                R.layout.support_simple_spinner_dropdown_item, list);
            computerSpinner.setAdapter(computerAdapter);
        }
        // Update the adapter
        else {
            computerAdapter.clear();
            computerAdapter.addAll(list);
        }

        // Reselects only with a non-empty list and a stored name; for example, list [A, B] with
        // stored B calls setSelection(1).
        if (computerSpinner != null && list.size() > 0
            && !TextUtils.isEmpty(storedComputer)) {
            // Select the stored one
            computerSpinner.setSelection(list.indexOf(storedComputer));
        }

        // Runs after both branches so observers of the adapter see the new contents.
        computerAdapter.notifyDataSetChanged();
    }

    /**
     * Null while the spinner is unset or has no selected item; otherwise, the selected entry as a
     * String, since the adapter holds Strings.
     */
    public final String getSelectedComputer() {
        if (computerSpinner != null) {
            return (String) computerSpinner.getSelectedItem();
        }

        return null;
    }

    /**
     * Callbacks interface that all activities using this fragment must implement.
     */
    public interface NavigationDrawerCallbacks {
        /**
         * Called when an item in the navigation drawer is selected.
         */
        void onNavigationDrawerItemSelected(int position);
    }

    /**
     * List item click listener
     */
    private final class ItemClickListener implements AdapterView.OnItemClickListener {
        /**
         * 0 for mainList and 3 for subList, added to each clicked row index.
         */
        private int firstIndex;

        public ItemClickListener(int firstIndex) {
            this.firstIndex = firstIndex;
        }

        @Override
        public final void onItemClick(AdapterView parent, View view, int position,
                                      long id) {
            // Offset the clicked position by the first index of this list.
            selectItem(firstIndex + position);
        }
    }

}
