/*
 * Robolectric tests of the settings screen and its "delete all data" entry. Before each test,
 * storeData writes two dives and one cell for computer A[1]. open builds and sets up a
 * SettingsActivity and drains the looper. answerDelete opens the activity named by the delete
 * preference's intent and presses one button of the dialog it shows. counts reads back the number
 * of dives and of A[1]'s cells, so the tests can compare the data before and after an answer.
 */
package com.valdabex.ccrcellsstatus.settings.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import com.valdabex.ccrcellsstatus.R;
import com.valdabex.ccrcellsstatus.TestDives;
import com.valdabex.ccrcellsstatus.common.database.CellRepository;
import com.valdabex.ccrcellsstatus.common.database.DiveDatasource;
import com.valdabex.ccrcellsstatus.main.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void storeData() {
        DiveDatasource dives = new DiveDatasource(context);
        dives.insertDive(TestDives.dive(1, "A[1]"));
        dives.insertDive(TestDives.dive(2, "A[1]"));
        // The cell row is inserted with raw SQL through the datasource's open database, before
        // close.
        dives.db.execSQL("INSERT INTO cells (name, computer, position) VALUES ('c1', 'A[1]', 1)");
        dives.close();
    }

    private SettingsActivity open(Intent intent) {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static PreferenceFragment preferences(SettingsActivity activity) {
        return (PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
    }

    /** Follows the "delete all data" entry and answers its dialog with a button. */
    private void answerDelete(Preference delete, int button) {
        // The delete entry's intent starts its own SettingsActivity, and that activity raises the
        // confirmation dialog.
        open(delete.getIntent());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    private int[] counts() {
        DiveDatasource dives = new DiveDatasource(context);
        CellRepository cells = new CellRepository(context);
        // This returns the count of all dives, then the count of cells for A[1], opening and
        // closing both stores on each call.
        int[] counts = {dives.getDives(false, null).size(), cells.findByComputer("A[1]").size()};
        dives.close();
        cells.close();
        return counts;
    }

    @Test
    public void settingsListThePreferencesWithTheDefaultsTheAppReads() {
        SettingsActivity activity = open(new Intent(context, SettingsActivity.class));
        // The screen lists four preferences; the tests rely on index 3 being the delete entry.
        assertEquals(4, preferences(activity).getPreferenceScreen().getPreferenceCount());

        // Shown, the preferences store their defaults: the values the code falls back to.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        assertEquals("10", prefs.getString(context.getString(R.string.pref_key_factorWarningCalibration), null));
        assertEquals("3.3", prefs.getString(context.getString(R.string.pref_key_batteryLowLevel), null));
        assertFalse(prefs.getBoolean(context.getString(R.string.pref_key_graph_displaynormalized), true));

        // Back goes up to the home screen.
        assertEquals(MainActivity.class.getName(), activity.getParentActivityIntent().getComponent().getClassName());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deleteAllDataEmptiesDivesAndCellsOnlyWhenConfirmed() {
        // Index 3 of the preference screen is the "delete all data" entry.
        Preference delete = preferences(open(new Intent(context, SettingsActivity.class)))
                .getPreferenceScreen().getPreference(3);
        assertEquals(context.getString(R.string.delete_all_data_title), delete.getTitle());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        answerDelete(delete, AlertDialog.BUTTON_NEGATIVE);
        // Cancelling leaves both dives and the cell in place and shows no toast.
        assertArrayEquals(new int[] {2, 1}, counts());
        assertNull(ShadowToast.getTextOfLatestToast());

        answerDelete(delete, AlertDialog.BUTTON_POSITIVE);
        // Confirming empties both the dives table and the cells table, then shows a toast.
        assertArrayEquals(new int[] {0, 0}, counts());
        assertEquals("Database deleted...", ShadowToast.getTextOfLatestToast());
    }
}
