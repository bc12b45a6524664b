/*
 * Robolectric tests of the home activity. Each test first stores its data through the app's own
 * classes (dives, cells and preferences), then starts MainActivity with an ActivityController and
 * drains the main looper. It then reads views, the action bar, the options menu, started intents,
 * toasts and dialogs. storeTwoComputers must run before start, because the home assertions expect
 * the stored data to show right after setup. The drawer helper and the menu helper idle the looper
 * after each click, so the effects are in place before the next assertion. nextStarted consumes
 * one started intent per call, so the clicks and the reads of their intents must stay in the same
 * order.
 */
package com.valdabex.ccrcellsstatus.main.activity;

import static com.valdabex.ccrcellsstatus.TestPortal.AUTHORITY;
import static com.valdabex.ccrcellsstatus.TestPortal.TYPE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.valdabex.ccrcellsstatus.R;
import com.valdabex.ccrcellsstatus.TestDives;
import com.valdabex.ccrcellsstatus.TestPortal;
import com.valdabex.ccrcellsstatus.about.AboutActivity;
import com.valdabex.ccrcellsstatus.celldetail.activity.CellDetailActivity;
import com.valdabex.ccrcellsstatus.common.database.CellRepository;
import com.valdabex.ccrcellsstatus.common.database.DiveDatasource;
import com.valdabex.ccrcellsstatus.common.model.Dive;
import com.valdabex.ccrcellsstatus.common.model.DiveRecord;
import com.valdabex.ccrcellsstatus.common.support.DateFormatter;
import com.valdabex.ccrcellsstatus.divelog.DiveListActivity;
import com.valdabex.ccrcellsstatus.importdata.activity.ImportDataActivity;
import com.valdabex.ccrcellsstatus.main.fragment.MainFragment;
import com.valdabex.ccrcellsstatus.settings.activity.SettingsActivity;
import com.valdabex.ccrcellsstatus.status.StatusFragment;

import java.time.Duration;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    /**
     * A fixed instant is used, so the expected date and time strings are formatted from the same
     * Date the test stored.
     */
    private final Date imported = new Date(1_700_000_000_000L);
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    /**
     * These hold the row ids returned by CellRepository.insert in storeTwoComputers; tests compare
     * them with the long extra of the detail intents.
     */
    private long cellB1;
    private long cellA2;

    /**
     * Computer A: dives 1 to 3; the last reads cell 2 at 40 mV against its 50 mV calibration, shows
     * cell 2 in error and a low battery. Computer B: dives 1 to 5 reading 60 mV, cells installed on
     * dive 4. A is
     * the stored choice, and the last import is stored.
     */
    private void storeTwoComputers() {
        DiveDatasource dives = new DiveDatasource(app);
        for (int n = 1; n <= 3; n++) {
            Dive dive = TestDives.dive(n, "A");
            dive.slopeCell1 = 50;
            dive.slopeCell2 = 40;
            dive.slopeCell3 = 50;
            // Cell 2 is fine on dives 1 and 2 and in error only on dive 3, the last one.
            dive.cell2Status = n < 3;
            // The battery reads 3.7 V on dives 1 and 2 and 3.1 V on dive 3, below the 3.3 V
            // warning level.
            dive.lastIntBatt = n < 3 ? 3.7 : 3.1;
            dives.insertDive(dive);
        }
        for (int n = 1; n <= 5; n++) {
            Dive dive = TestDives.dive(n, "B");
            // The chained assignment gives all three cells of computer B the same 60 mV reading.
            dive.slopeCell1 = dive.slopeCell2 = dive.slopeCell3 = 60;
            dives.insertDive(dive);
        }
        dives.close();
        CellRepository cells = new CellRepository(app);
        // The third argument is the dive the cell was installed on and the fourth its calibration
        // in mV. For example, cell 1 of A, installed on dive 1 with 3 dives stored, shows 3 - 1 =
        // 2 dives since installation. Cell 3 of A, installed on dive 2, shows 1.
        DiveRecord cellA1 = TestDives.cell(1, "A", 1, 50);
        // The serial number is expected in the status list as "Cell 1 (S-1234)".
        cellA1.serialNumber = "S-1234";
        cells.insert(cellA1);
        cellA2 = cells.insert(TestDives.cell(2, "A", 1, 50));
        cells.insert(TestDives.cell(3, "A", 2, 47.9));
        cellB1 = cells.insert(TestDives.cell(1, "B", 4, 60));
        cells.insert(TestDives.cell(2, "B", 4, 61));
        cells.insert(TestDives.cell(3, "B", 4, 62));
        cells.close();
        // commit writes synchronously, so the chosen computer is stored before the activity
        // starts.
        prefs.edit().putString(app.getString(R.string.pref_key_computer_selected), "A").commit();
        // The last import date is kept in its own preference file as a formatted string; the home
        // test expects it parsed and shown as the local date and time of imported.
        app.getSharedPreferences(app.getString(R.string.import_prefs_filename), 0).edit()
                .putString(app.getString(R.string.pref_key_import_dateimport), DateFormatter.formatFullDate(imported))
                .commit();
    }

    private void start(Intent intent) {
        // setup drives the activity through create, start and resume; the idle that follows runs
        // the tasks it posted to the main looper.
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void start() {
        start(new Intent(app, MainActivity.class));
    }

    private TextView view(int id) {
        return (TextView) activity.findViewById(id);
    }

    private String text(int id) {
        return view(id).getText().toString();
    }

    /**
     * Drawables cannot be compared directly, so the resource id each background was created from
     * is compared instead.
     */
    private int background(int id) {
        return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
    }

    /** Opens the drawer with the home button, as the user does, and clicks the item. */
    private void clickDrawerItem(int position) {
        // Home toggles the drawer, so it is only pressed when the drawer is closed; pressing it
        // while open would close it.
        if (!activity.drawerFragment.isDrawerOpen()) {
            clickMenuItem(android.R.id.home);
        }
        // Positions 0 to 2 are rows of the main list; 3 and up map to the sub list at position %
        // 3. For example, 4 becomes row 1 of the sub list.
        ListView list = (ListView) activity.findViewById(position < 3 ? R.id.main_drawer_list : R.id.sub_drawer_list);
        shadowOf(list).performItemClick(position % 3);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void clickMenuItem(int id) {
        shadowOf(activity).clickMenuItem(id);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent nextStarted() {
        // Each call removes the intent from the shadow's queue, so the next call returns the
        // following start, or null when none is left.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void homeShowsTheChosenComputersCellsImportAndLastDive() {
        storeTwoComputers();
        start();

        Spinner computers = (Spinner) activity.findViewById(R.id.main_listComputers);
        // Computer A is selected because its name was stored as the preferred computer.
        assertEquals("A", computers.getSelectedItem());
        assertEquals(2, computers.getCount());
        // Cells: calibration mV (47.9 truncated) and dives since installation.
        assertEquals("50", text(R.id.cell_voltage));
        assertEquals("2", text(R.id.cell_nbdive));
        assertEquals("47", text(R.id.cell_voltage3));
        assertEquals("1", text(R.id.cell_nbdive3));
        // 40 mV on the last dive is below 90 % of the 50 mV calibration, and the dive shows cell 2 in error.
        int error = app.getColor(R.color.accent_error);
        int primary = app.getColor(R.color.text_primary_color);
        assertEquals(primary, view(R.id.cell_voltage).getCurrentTextColor());
        assertEquals(error, view(R.id.cell_voltage2).getCurrentTextColor());
        assertEquals(error, view(R.id.cell_unit2).getCurrentTextColor());
        assertEquals(R.drawable.cell_circle_shape, background(R.id.cell_layout1));
        assertEquals(R.drawable.cell_shape_red, background(R.id.cell_layout2));
        // The last import and the dive count.
        assertEquals(DateFormat.getDateFormat(activity).format(imported), text(R.id.import_date));
        assertEquals(DateFormat.getTimeFormat(activity).format(imported), text(R.id.import_time));
        assertEquals("3", text(R.id.import_nbdive));
        // The last dive, its battery below the 3.3 V warning level.
        assertEquals("3", text(R.id.dive_number));
        assertEquals("30", text(R.id.dive_depth));
        assertEquals("m", text(R.id.dive_unit));
        assertEquals("3.1 V", text(R.id.dive_battery));
        assertEquals(error, view(R.id.dive_battery).getCurrentTextColor());
        assertEquals("Home", activity.getActionBar().getTitle());

        // Selecting computer B; the 100 ms idle lets the delayed selection work run before the
        // screen is read again.
        computers.setSelection(1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        // The new choice is written back to the preference that selects the computer.
        assertEquals("B", prefs.getString(app.getString(R.string.pref_key_computer_selected), null));
        assertEquals("60", text(R.id.cell_voltage));
        // Computer B's cell 1 was installed on dive 4 of 5 dives, so it shows 1 dive since
        // installation.
        assertEquals("1", text(R.id.cell_nbdive));
        assertEquals(primary, view(R.id.cell_voltage2).getCurrentTextColor());
        assertEquals("5", text(R.id.import_nbdive));
        assertEquals("5", text(R.id.dive_number));
        // Its battery's lowest reading is below the level: the warning colour.
        assertEquals(app.getColor(R.color.accent_warning), view(R.id.dive_battery).getCurrentTextColor());

        // The cards open their screens: a cell its detail, the dive card the list, the import ones the import.
        activity.findViewById(R.id.cell_layout1).performClick();
        Intent detail = nextStarted();
        assertEquals(CellDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(cellB1, detail.getLongExtra("cell_number_key", -1));
        assertEquals("B", detail.getStringExtra("computer_key"));
        activity.findViewById(R.id.homeListDiveFragment).performClick();
        assertEquals("B", nextStarted().getStringExtra("computer_key"));
        activity.findViewById(R.id.homeImportFragment).performClick();
        assertEquals(ImportDataActivity.class.getName(), nextStarted().getComponent().getClassName());
        activity.findViewById(R.id.homeBluetoothButton).performClick();
        assertEquals(ImportDataActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void drawerItemsOpenTheirScreensAndTheStatusListsTheCells() {
        storeTwoComputers();
        start();

        // Row 1 of the main list opens the dive log for the current computer, A.
        clickDrawerItem(1);
        Intent list = nextStarted();
        assertEquals(DiveListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("A", list.getStringExtra("computer_key"));
        // Row 3 is row 0 of the sub list, and it opens the import screen.
        clickDrawerItem(3);
        assertEquals(ImportDataActivity.class.getName(), nextStarted().getComponent().getClassName());
        clickDrawerItem(4);
        assertEquals(SettingsActivity.class.getName(), nextStarted().getComponent().getClassName());
        clickDrawerItem(5);
        assertEquals(AboutActivity.class.getName(), nextStarted().getComponent().getClassName());

        // Row 2 replaces the content with the status fragment instead of starting another
        // activity.
        clickDrawerItem(2);
        assertEquals("Cells status", activity.getActionBar().getTitle());
        assertEquals(2, ((ListView) activity.findViewById(R.id.main_drawer_list)).getCheckedItemPosition());
        ListView status = (ListView) activity.findViewById(android.R.id.list);
        assertEquals(3, status.getCount());
        // The row is built straight from the adapter, so it can be read without laying out the
        // list.
        View row = status.getAdapter().getView(1, null, status);
        assertEquals("Cell 2: Cell 2", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
        assertEquals("Cell 1: Cell 1 (S-1234)", ((TextView) status.getAdapter().getView(0, null, status)
                .findViewById(android.R.id.text1)).getText().toString());
        // The summary combines the calibration, the dive count since installation and the error
        // state of the last dive.
        assertEquals("50 mV, 2 dives since installation, in error on the last dive",
                ((TextView) row.findViewById(android.R.id.text2)).getText().toString());
        shadowOf(status).performItemClick(1);
        Intent detail = nextStarted();
        assertEquals(CellDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(cellA2, detail.getLongExtra("cell_number_key", -1));


        clickDrawerItem(0);
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.content_frame) instanceof MainFragment);
        assertEquals("Home", activity.getActionBar().getTitle());
    }

    @Test
    public void drawerOpensByItselfUntilLearnedThenAccountAndSync() throws InterruptedException {
        // The accounts permission is granted, so the account lookup runs instead of being refused.
        shadowOf(app).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        start();
        // On a first start, with no learned flag stored, the drawer opens by itself.
        assertTrue(activity.drawerFragment.isDrawerOpen());
        // With the drawer open, the global menu replaces the main one.
        assertNull(shadowOf(activity).getOptionsMenu().findItem(R.id.syncNow));

        // Home closes the drawer, then opens it: the user has learned it.
        clickMenuItem(android.R.id.home);
        assertFalse(activity.drawerFragment.isDrawerOpen());
        assertNotNull(shadowOf(activity).getOptionsMenu().findItem(R.id.syncNow));
        clickMenuItem(android.R.id.home);
        assertTrue(prefs.getBoolean("navigation_drawer_learned", false));
        // The activity is destroyed and started again to show that the stored learned flag keeps
        // the drawer closed.
        controller.pause().stop().destroy();
        start();
        assertFalse(activity.drawerFragment.isDrawerOpen());

        // The position is kept when the activity is recreated (no computer resets it to home).
        clickDrawerItem(2);
        // recreate rebuilds the activity from its saved state; the controller hands back the new
        // instance, so activity must be fetched again.
        controller.recreate();
        activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.content_frame) instanceof StatusFragment);
        assertEquals(2, ((ListView) activity.findViewById(R.id.main_drawer_list)).getCheckedItemPosition());

        // Without an account: the button shows and sync asks for an account.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.accountButton).getVisibility());
        clickMenuItem(R.id.syncNow);
        assertEquals(app.getString(R.string.account_login_requested), ShadowToast.getTextOfLatestToast());

        // The button requests a new account; once it is added the drawer names it, and sync runs.
        shadowOf(AccountManager.get(app)).addAuthenticator(TYPE);
        activity.findViewById(R.id.accountButton).performClick();
        Account account = new Account("diver", TYPE);
        shadowOf(AccountManager.get(app)).addAccount(account);
        // This waits until the sync helper logs the account creation, because the assertions below
        // depend on it.
        TestPortal.await(() -> ShadowLog.getLogsForTag("AccountSyncHelper").stream()
                .anyMatch(log -> log.msg.equals("Account was created")));
        // Pausing and resuming makes the activity reread the account, hiding the button and naming
        // the account.
        controller.pause().resume();
        assertEquals(View.GONE, activity.findViewById(R.id.accountButton).getVisibility());
        assertEquals("Portal : @diver", text(R.id.accountName));
        clickMenuItem(R.id.syncNow);
        // Exactly one sync request is recorded for the new account on the portal's authority.
        assertEquals(1, ShadowContentResolver.getStatus(account, AUTHORITY).syncRequests);
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() {
        start();
        // The clock moves 3 s ahead before the first press; that press then only shows the toast
        // and does not finish the activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals(app.getString(R.string.main_presstwice_msg), ShadowToast.getTextOfLatestToast());
        // 1.5 s is inside the two-second window, so the second press finishes the activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pushMessageShowsInADialogWithClose() {
        // The message text comes in as the content extra of the starting intent, which is how a
        // push notification opens this screen.
        start(new Intent(app, MainActivity.class).putExtra("content", "Cell 2 recall"));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Cell 2 recall", shadowOf(dialog).getMessage().toString());
        assertEquals("Close", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
    }

    @Test
    public void ratingIsOfferedAfterSevenLaunchesAndADay() {
        SharedPreferences rater = app.getSharedPreferences("apprater", 0);
        long now = System.currentTimeMillis();
        // This seeds 6 launches, the first one an hour ago.
        rater.edit().putLong("launch_count", 6).putLong("date_firstlaunch", now - 3_600_000L).commit();
        // The seventh launch within a day: no dialog, the count goes on.
        start();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // The launch count is incremented on each start.
        assertEquals(7, rater.getLong("launch_count", 0));

        // With the first launch moved 25 hours back and the count at 7, the next start offers the
        // rating and resets the count to 0.
        rater.edit().putLong("date_firstlaunch", now - 25 * 3_600_000L).commit();
        start();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Rate CCR Cell Checker", shadowOf(dialog).getTitle().toString());
        assertEquals(0, rater.getLong("launch_count", -1));
        // The negative button stores the flag that stops the rating from being offered again.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(rater.getBoolean("dontshowagain", false));
    }
}
