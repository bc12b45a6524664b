/*
 * Hosts the navigation drawer and swaps the main content for the drawer's choices. onCreate wires
 * the drawer fragment to the layout's drawer, its computer spinner and its toggle, then shows a
 * dialog when the launch intent carries a "title" or "content" extra. Drawer selections either
 * replace the content frame with a fragment whose arguments carry the selected computer, or start
 * another activity with the enter and leave animations. onResume refreshes the drawer's spinner
 * and account view. Back exits only on a second press within two seconds.
 */
package com.valdabex.ccrcellsstatus.main.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.j;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.d;
import android.support.v7.app.e;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.valdabex.ccrcellsstatus.R;
import com.valdabex.ccrcellsstatus.about.AboutActivity;
import com.valdabex.ccrcellsstatus.accountmanager.helper.AccountSyncHelper;
import com.valdabex.ccrcellsstatus.common.support.RateDialog;
import com.valdabex.ccrcellsstatus.divelog.DiveListActivity;
import com.valdabex.ccrcellsstatus.importdata.activity.ImportDataActivity;
import com.valdabex.ccrcellsstatus.main.fragment.MainFragment;
import com.valdabex.ccrcellsstatus.main.fragment.NavigationDrawerFragment;
import com.valdabex.ccrcellsstatus.main.fragment.SpinnerSelectionListener;
import com.valdabex.ccrcellsstatus.main.fragment.NavigationDrawerToggle;
import com.valdabex.ccrcellsstatus.main.fragment.DrawerSyncRunnable;
import com.valdabex.ccrcellsstatus.settings.activity.SettingsActivity;
import com.valdabex.ccrcellsstatus.status.StatusFragment;
import com.google.firebase.iid.FirebaseInstanceId;

/**
 * Main activity. Hosts the navigation drawer and the selected content.
 */
public class MainActivity extends e
        implements NavigationDrawerFragment.NavigationDrawerCallbacks {
    private static final String TAG = MainActivity.class.getSimpleName();

    public NavigationDrawerFragment drawerFragment;
    /**
     * Cached action bar title: it starts as the activity title and is replaced by the drawer
     * fragment's selectedTitle whenever a fragment is shown or updateActionBarTitle runs.
     */
    private CharSequence title;
    /**
     * Static, so it is shared by every instance and kept when the activity is recreated. It starts
     * at 0, so the first back press always shows the toast, because 0 + 2000 is far below the
     * current time.
     */
    private static long lastBackPressed;
    private RateDialog rateDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate MainActivity");
        super.onCreate(savedInstanceState);
        // Must come before the findViewById call below, which would otherwise find no
        // drawer_layout.
        setContentView(R.layout.activity_main);
        rateDialog = new RateDialog(this);

        // initialize global UI component
        drawerFragment = (NavigationDrawerFragment)
                getSupportFragmentManager()
                .a(R.id.navigation_drawer);
        title = getTitle();
        NavigationDrawerFragment navigationDrawer = drawerFragment;
        // The drawer fragment gets its drawer view and layout before any drawer setup runs, since
        // the toggle and the posted runnable both read them from the fragment.
        DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        navigationDrawer.drawerView = navigationDrawer.b().findViewById(R.id.navigation_drawer);
        navigationDrawer.drawerLayout = drawerLayout;
        navigationDrawer.computerSpinner.setOnItemSelectedListener(new SpinnerSelectionListener(navigationDrawer));
        // A layout without drawer_layout skips the shadow, toggle, posted runnable and drawer
        // listener entirely.
        if (navigationDrawer.drawerLayout != null) {
            DrawerLayout layout = navigationDrawer.drawerLayout;
            // drawer shadow
            Drawable shadow = android.support.v4.b.b_2.a(layout.getContext(), R.drawable.drawer_shadow);
            if (!DrawerLayout.c_3) {
                layout.k = shadow;
                layout.a();
                layout.invalidate();
            }
            navigationDrawer.getAppActionBar().a(true);
            navigationDrawer.drawerToggle = new NavigationDrawerToggle(navigationDrawer, navigationDrawer.b(), navigationDrawer.drawerLayout);
            // The call on drawerView runs only when both drawerLearned and fromSavedState are
            // false.
            if (!navigationDrawer.drawerLearned && !navigationDrawer.fromSavedState) {
                navigationDrawer.drawerLayout.e(navigationDrawer.drawerView);
            }
            // View.post defers the runnable to the view's message queue, so it runs after onCreate
            // returns rather than during it.
            navigationDrawer.drawerLayout.post(new DrawerSyncRunnable(navigationDrawer));
            // Registering the toggle as the drawer listener lets it receive the drawer's open and
            // close events.
            navigationDrawer.drawerLayout.setDrawerListener(navigationDrawer.drawerToggle);
        }

        // Initialize Foreground Firebase toke instance
        String token = FirebaseInstanceId.a().b();
        Log.i(TAG, "onCreate - token initialisation done : " + token);


        // Parse intent from Google service parsing for messages
        Intent intent = getIntent();
        Log.v(TAG, "parseIntent");
        // The title field stays unchanged here.
        String messageTitle = intent.getStringExtra("title");
        String content = intent.getStringExtra("content");
        Log.d(TAG, "parseIntent - intent : (" + messageTitle + "/" + content + ")");
        // TextUtils.isEmpty treats null as empty, so a missing extra counts as empty; with title
        // null and content "x" the dialog is still shown.
        if (!TextUtils.isEmpty(messageTitle) || !TextUtils.isEmpty(content)) {
            d.a_2 builder = new d
                    .a_2(this, R.style.AppTheme_Dialog)
                    .a(messageTitle)
                    .b(content);
            // Its onClick body is empty, so the button adds no action of its own.
            DialogInterface.OnClickListener closeListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {

                }
            };
            builder.a.k = "Close";
            builder.a.l = closeListener;
            builder.b();

        }
    }

    /**
     * Positions 0 and 2, and any other value not listed, build a fragment; 1, 3, 4 and 5 start an
     * activity and leave the content and title unchanged.
     */
    @Override
    public final void onNavigationDrawerItemSelected(int position) {
        j fragment = null;
        Bundle args = new Bundle();

        // Without a drawer fragment the arguments carry no computer_key.
        if (drawerFragment != null) {
            args.putString("computer_key", drawerFragment.getSelectedComputer());
        }

        switch (position) {
            case 0:
                fragment = new MainFragment();
                break;
            case 1:
                Intent intent = new Intent(this, DiveListActivity.class);
                if (drawerFragment != null) {
                    intent.putExtra("computer_key", drawerFragment.getSelectedComputer());
                }
                startActivity(intent);
                overridePendingTransition(R.anim.animation_enter, R.anim.animation_leave);
                break;
            case 2:
                fragment = new StatusFragment();
                break;
            case 3:
                startActivity(new Intent(this, ImportDataActivity.class));
                overridePendingTransition(R.anim.animation_enter, R.anim.animation_leave);
                break;
            case 4:
                startActivity(new Intent(this, SettingsActivity.class));
                overridePendingTransition(R.anim.animation_enter, R.anim.animation_leave);
                break;
            case 5:
                startActivity(new Intent(this, AboutActivity.class));
                overridePendingTransition(R.anim.animation_enter, R.anim.animation_leave);
                break;
            // Unknown positions fall back to the same MainFragment as position 0.
            default:
                fragment = new MainFragment();
                break;
        }

        // Only the fragment cases reach here, so launching another activity never touches the
        // content frame or the title.
        if (fragment != null) {
            if (drawerFragment != null) {
                title = drawerFragment.selectedTitle;
            }

            // The arguments are attached before the transaction, so the new fragment can read
            // computer_key.
            fragment.a(args);
            getSupportFragmentManager()
                    .a()
                    .b(R.id.content_frame, fragment)
                    .a();
        }
    }

    @Override
    protected void onResume() {
        Log.d(TAG, "onResume");
        super.onResume();

        // No null check here, unlike the other methods; this relies on onCreate having assigned
        // drawerFragment.
        drawerFragment.updateComputerSpinner();
        drawerFragment.updateAccountView();
    }

    /**
     * Update the display action bar title before loading a new content
     */
    public final void updateActionBarTitle() {
        if (drawerFragment != null) {
            title = drawerFragment.selectedTitle;
        }

        // Without an action bar the title is kept in the field but not displayed.
        ActionBar actionBar = c().a();
        if (actionBar != null) {
            actionBar.b();
            actionBar.a(title);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean shouldDisplay = true;
        // While the drawer is open the main menu is not inflated and the title is not refreshed;
        // the superclass decides what to show.
        if (!drawerFragment.isDrawerOpen()) {
            getMenuInflater().inflate(R.menu.main, menu);
            updateActionBarTitle();
        } else {
            shouldDisplay = super.onCreateOptionsMenu(menu);
        }

        return shouldDisplay;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The request needs a signed-in account; without one only a toast appears. The superclass
        // is called in both cases.
        if (item.getItemId() == R.id.syncNow) {
            if (AccountSyncHelper.findAccount(this) != null) {
                AccountSyncHelper.requestSync(this);
            } else {
                Toast.makeText(this, R.string.account_login_requested, Toast.LENGTH_SHORT).show();
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Example: a press at 10,000 ms stores that time; a second press at 11,500 ms sees 12,000
        // > 11,500 and exits, while one at 12,500 ms only shows the toast again.
        if (lastBackPressed + 2000L > System.currentTimeMillis()) {
            super.onBackPressed();
        } else {
            Toast.makeText(getBaseContext(), R.string.main_presstwice_msg, Toast.LENGTH_SHORT).show();
        }
        // Updated on every press, including one that exits, so each toast-only press restarts the
        // two-second window.
        lastBackPressed = System.currentTimeMillis();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
