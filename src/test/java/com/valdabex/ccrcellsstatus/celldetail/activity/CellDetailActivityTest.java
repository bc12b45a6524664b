/*
 * Drives CellDetailActivity over three stored dives of one computer and one cell installed on dive
 * 1. The pager and the seek bar list the dives newest first and move together. Each page shows the
 * cell's slope, a candle chart of millivolts per ppO2 step, a reference line and averages. The
 * options menu switches to normalized values by saving a preference and restarting the activity on
 * the same page. Other tests cover the failed-cell warning, making a dive the installation dive
 * (which starts ComputeService), opening the editor, and closing when the computer has no dives.
 */
package com.valdabex.ccrcellsstatus.celldetail.activity;

import static com.valdabex.ccrcellsstatus.LogImages.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.d.DataSet;
import com.github.mikephil.charting.d.j;
import com.github.mikephil.charting.d.n;
import com.valdabex.ccrcellsstatus.R;
import com.valdabex.ccrcellsstatus.TestDives;
import com.valdabex.ccrcellsstatus.celledit.activity.CellEditActivity;
import com.valdabex.ccrcellsstatus.common.database.CellRepository;
import com.valdabex.ccrcellsstatus.common.database.DiveDatasource;
import com.valdabex.ccrcellsstatus.common.model.Dive;
import com.valdabex.ccrcellsstatus.common.support.DiveDataHelper;
import com.valdabex.ccrcellsstatus.computedata.service.ComputeService;
import com.valdabex.ccrcellsstatus.divelog2.DiveLogParser;

import java.io.ByteArrayOutputStream;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CellDetailActivityTest {

    /**
     * Every dive and the cell belong to this computer name; passing another name gives the
     * activity no dives.
     */
    static final String C = "Nerd[77]";

    private Application app;
    private DiveDatasource dives;
    private CellRepository cells;
    private long cellId;
    private CellDetailActivity activity;

    /**
     * Dive 1 has no ppO2/mV pairs and installs the cell, cell 1 failed on dive 2, and dive 3 reads
     * 30, 40, 40, 40, 50 mV at ppO2 0.80 and 41 mV at 0.82 (a 50 mV per bar slope).
     */
    @Before
    public void setUp() {
        // The datasource and repository are opened on the same application as the activity, so
        // rows inserted here are what the activity reads.
        app = RuntimeEnvironment.getApplication();
        dives = new DiveDatasource(app);
        cells = new CellRepository(app);
        // a gas switch sample gives no pair
        dives.insertDive(dive(1, sample(32, 100, 99, 99, 99, true)));
        Dive second = TestDives.dive(2, C);
        second.cell1Status = false;
        dives.insertDive(second);
        // Five samples at ppO2 0.80 average (30+40+40+40+50)/5 = 40 mV. The one at 0.82 gives 41
        // mV, and 41/0.82 = 50 matches the slope.
        dives.insertDive(dive(3, sample(32, 80, 30, 20, 40, false), sample(32, 80, 40, 20, 40, false),
                sample(32, 80, 40, 20, 40, false), sample(32, 80, 40, 20, 40, false),
                sample(32, 80, 50, 20, 40, false), sample(32, 82, 41, 20, 40, false)));
        // The cell is stored after the dives; its id is what the intents carry as cell_number_key.
        cellId = cells.insert(TestDives.cell(1, C, 1, 50));
    }

    @After
    public void tearDown() {
        dives.close();
        cells.close();
    }

    /** A selectively downloaded dive of computer C with these samples. */
    private static Dive dive(int number, byte[]... samples) {
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        log.writeBytes(header(number, 0, 1_600_000_000 + number, 0x43));
        for (byte[] sample : samples) {
            log.writeBytes(sample);
        }
        log.writeBytes(details(number, 3600, 30, 37, 12, 0x07));
        log.writeBytes(trailer(5));
        Dive dive = new Dive();
        DiveDataHelper.populateDive(dive, DiveLogParser.parseDiveLogs(log.toByteArray(), 1).get(0), C, true);
        return dive;
    }

    /**
     * Idling the main looper runs work the activity posted during setup, so views are filled
     * before any assertion.
     */
    private void start(Intent intent) {
        activity = Robolectric.buildActivity(CellDetailActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent intent(String computer) {
        return new Intent(app, CellDetailActivity.class).putExtra("cell_number_key", cellId)
                .putExtra("computer_key", computer);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private List<DataSet> chartSets() {
        return ((CombinedChart) activity.findViewById(R.id.graphdetail_graph)).getData().getDataSets();
    }

    /**
     * Compares the entry's high, low, open and close to the expected values, within 0.01 each.
     */
    private static void assertCandle(n entry, float high, float low, float open, float close) {
        j candle = (j) entry;
        assertArrayEquals(new float[] {high, low, open, close},
                new float[] {candle.high, candle.low, candle.open, candle.close}, 0.01f);
    }

    @Test
    public void pagesAndSeekBarFollowEachOther() {
        start(intent(C));
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        SeekBar seekBar = (SeekBar) activity.findViewById(R.id.seekBar);
        // The seek bar maximum is the dive count minus one. Position 0 shows dive 3 and position 2
        // shows dive 1.
        assertEquals("Cell " + cellId, activity.getTitle().toString());
        assertEquals(2, seekBar.getMax());
        assertEquals("3", text(R.id.graphdetail_divenumber));

        // Calls the listener directly, as a user drag would; the pager must follow to the same
        // position.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 2, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, pager.getCurrentItem());
        assertEquals("1", text(R.id.graphdetail_divenumber));

        // The other direction: changing the page moves the seek bar's progress.
        pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, seekBar.getProgress());
        assertEquals("2", text(R.id.graphdetail_divenumber));
    }

    @Test
    public void pageShowsSlopeAndCandlesAndTheModeMenuFlipsThem() {
        start(intent(C));
        // Dive 3's fitted slope comes first and the cell's calibration slope of 50 in brackets.
        assertEquals("50 (50cal.)", text(R.id.graphdetail_calibrateVoltage));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.graphdetail_installStart).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.graphdetail_warningVault).getVisibility());
        // candles, then the reference line and the averages
        List<DataSet> sets = chartSets();
        List<n> candles = sets.get(0).getEntries();
        assertEquals(3, candles.size());
        // mean 40 with a margin of 6.2, a step without data, a flat candle widened
        assertCandle(candles.get(0), 50, 30, 46.2f, 33.8f);
        assertCandle(candles.get(1), 0, 0, 0, 0);
        // A single sample of 41 gives a zero-height candle, which is stretched by 0.001 each way
        // so it stays visible.
        assertCandle(candles.get(2), 41.001f, 40.999f, 40.999f, 41.001f);
        // Reference line points are ppO2 times the cell's slope: 0.80 x 50 = 40 and 0.82 x 50 =
        // 41.
        assertEquals(40, sets.get(1).getEntries().get(0).getVal(), 0.01);
        assertEquals(41, sets.get(1).getEntries().get(1).getVal(), 0.01);
        assertEquals(2, sets.get(2).getEntries().size());
        assertEquals(2, sets.get(2).getEntries().get(1).e);

        // the mode menu stores the normalized mode and reopens on the same page
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1);
        // The menu saves the normalized preference, finishes this activity and starts a new one.
        // That new intent carries the current page, so the restart reopens on the same dive.
        shadowOf(activity).clickMenuItem(R.id.action_changeGraphMode);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app)
                .getBoolean(app.getString(R.string.pref_key_graph_displaynormalized), false));
        assertTrue(activity.isFinishing());
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(1, restart.getIntExtra("dive_position_key", -1));

        // The restart intent is reused with page 0 so dive 3's candles can be checked in
        // normalized form.
        start(restart.putExtra("dive_position_key", 0));
        // each value divided by ppO2 times the cell's slope
        candles = chartSets().get(0).getEntries();
        // Each value is divided by 0.80 x 50 = 40: 50/40 = 1.25, 30/40 = 0.75, 46.2/40 = 1.155 and
        // 33.8/40 = 0.845.
        assertCandle(candles.get(0), 1.25f, 0.75f, 1.155f, 0.845f);
        // The reference value becomes 41/(0.82 x 50) = 1, and so does the average.
        assertEquals(1, chartSets().get(1).getEntries().get(1).getVal(), 0.01);
        assertEquals(1, chartSets().get(2).getEntries().get(1).getVal(), 0.01);
        // A second click turns the preference back off.
        shadowOf(activity).clickMenuItem(R.id.action_changeGraphMode);
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app)
                .getBoolean(app.getString(R.string.pref_key_graph_displaynormalized), true));
    }

    @Test
    public void failedCellWarnsAndInstallationDiveHasNoButton() {
        // Page 1 is dive 2, where cell 1 was marked as failed.
        start(intent(C).putExtra("dive_position_key", 1));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.graphdetail_warningVault).getVisibility());

        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        // Page 2 is dive 1, already the installation dive, so the button is hidden. Its only
        // sample is a gas switch, so there is no ppO2 data and a toast says so.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.graphdetail_installStart).getVisibility());
        assertEquals(app.getString(R.string.toast_no_ppO2_data), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void installButtonMakesThisDiveTheInstallationAndRecomputes() {
        start(intent(C));
        // The button asks for confirmation first; only the positive answer saves and recomputes.
        activity.findViewById(R.id.graphdetail_installStart).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Page 0 is dive 3, so it becomes the install dive. The service receives the dive's
        // database id, not its number.
        assertEquals(3, cells.findById(cellId).installDiveNumber);
        Intent compute = shadowOf(app).getNextStartedService();
        assertEquals(ComputeService.class.getName(), compute.getComponent().getClassName());
        assertEquals(cellId, compute.getIntExtra("COMPUTE_CELL_KEY", 0));
        assertEquals(dives.getDiveByNumber(3, C).id, compute.getIntExtra("COMPUTE_DIVE_SELECTED", 0));
    }

    @Test
    public void editMenuOpensTheCellEditor() {
        start(intent(C));
        shadowOf(activity).clickMenuItem(R.id.action_edit);
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(CellEditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(cellId, edit.getLongExtra("cell_number_key", -1));
    }

    @Test
    public void noDiveToastsAndCloses() {
        // A computer with no stored dives leaves nothing to show, so the activity toasts the
        // empty-list message and finishes.
        start(intent("Other[1]"));
        assertEquals(app.getString(R.string.DiveListItemFragment_EmptyListMessage), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
