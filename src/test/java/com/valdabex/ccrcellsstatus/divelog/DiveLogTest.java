/*
 * Exercises the dive log screens under Robolectric against a real DiveDatasource: dives are
 * inserted first, then the list or detail activity is built and inspected. The list tests pick a
 * computer through the default shared preferences before building the list activity, and that
 * choice decides which stored dives appear. The detail tests store one dive with a stop marked in
 * its raw profile and open it by its row id. They then check the chart's data sets and labels, the
 * readouts that a tap on the chart fills, and the chooser intent from the share menu. The await
 * helper polls until asynchronous work has a visible result.
 */
package com.valdabex.ccrcellsstatus.divelog;

import static com.valdabex.ccrcellsstatus.TestPortal.await;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.d.ChartData;
import com.github.mikephil.charting.d.n;
import com.valdabex.ccrcellsstatus.R;
import com.valdabex.ccrcellsstatus.TestDives;
import com.valdabex.ccrcellsstatus.common.database.DiveDatasource;
import com.valdabex.ccrcellsstatus.common.model.Dive;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DiveLogTest {

    /**
     * Inserts through a datasource of its own, closed right after. It returns the generated row
     * id, which the click and detail tests compare with the intent extra.
     */
    private static long store(Dive dive) {
        DiveDatasource datasource = new DiveDatasource(RuntimeEnvironment.getApplication());
        long id = datasource.insertDive(dive);
        datasource.close();
        return id;
    }

    private static ListView openList(String computer) throws InterruptedException {
        // The chosen computer is written synchronously with commit before the activity is built,
        // so the list loaded during setup already filters on it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("pref_key_computer_selected", computer).commit();
        DiveListActivity activity = Robolectric.buildActivity(DiveListActivity.class).setup().get();
        ListView list = ((DiveListFragment) activity.getSupportFragmentManager().a(R.id.dive_list)).w();
        // The list fills asynchronously. Waiting for either the list or its empty view covers both
        // the populated case and the empty case, which the second test needs.
        await(() -> list.isShown() || list.getEmptyView().isShown());
        return list;
    }

    @Test
    public void listShowsTheChosenComputersDivesNewestFirstAndOpensTheClickedOne() throws Exception {
        // There are three dives of computer A and one of computer B, and only A's should be
        // listed. The id of A's second dive is kept to check the click.
        store(TestDives.dive(1, "A"));
        long second = store(TestDives.dive(2, "A"));
        store(TestDives.dive(3, "A"));
        store(TestDives.dive(9, "B"));

        ListView list = openList("A");
        // Robolectric does not lay out list rows by itself; populateItems creates the child views
        // so getChildAt can read them.
        shadowOf(list).populateItems();
        List<String> numbers = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            numbers.add(((TextView) list.getChildAt(i).findViewById(R.id.divelistitem_divenumber)).getText().toString());
        }
        // The dives are listed newest first: numbers 3, 2, 1, although they were stored as 1, 2,
        // 3. Dive 9 belongs to computer B and is filtered out.
        assertEquals(List.of("3", "2", "1"), numbers);
        // The top row is dive 3; its battery value comes from the TestDives fixture and is shown
        // with a trailing V.
        assertEquals("3.7V", ((TextView) list.getChildAt(0).findViewById(R.id.divelistitem_battery)).getText().toString());

        // In newest-first order, position 1 is dive 2, so the started detail intent must carry the
        // id returned when dive 2 was stored.
        shadowOf(list).performItemClick(1);
        Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DiveDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(second, detail.getLongExtra(DiveDetailFragment.ARG_ITEM_ID, -1));
    }

    @Test
    public void listOfAComputerWithoutDivesShowsTheEmptyMessage() throws Exception {
        // Only a dive of another computer exists, so A's list has zero items and its empty view
        // carries the message.
        store(TestDives.dive(9, "B"));

        ListView list = openList("A");
        assertEquals(0, list.getCount());
        assertEquals("No dive for this computer", ((TextView) list.getEmptyView()).getText().toString());
    }

    /** A stored dive whose second of three samples is a 3 m stop, opened in the detail screen. */
    private static DiveDetailActivity openDetailWithStop() {
        Dive dive = TestDives.dive(4, "A");
        dive.profile.rawData[128 + 32 + 3] = 3; // the second sample's alarm code, after the header
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DiveDetailActivity.class)
                .putExtra(DiveDetailFragment.ARG_ITEM_ID, store(dive));
        // visible() lays the activity out so the chart has a real width and height, which the tap
        // test uses for its coordinates.
        return Robolectric.buildActivity(DiveDetailActivity.class, intent).setup().visible().get();
    }

    private static LineChart chart(DiveDetailActivity activity) {
        // The chart is the first child placed inside the dive_detail_graph container.
        return (LineChart) ((ViewGroup) activity.findViewById(R.id.dive_detail_graph)).getChildAt(0);
    }

    /**
     * Renders one data set as colon-joined pairs of each entry's two fields, separated by spaces
     * and trimmed, so a whole set can be compared with a single string.
     */
    private static String values(ChartData data, int set) {
        StringBuilder out = new StringBuilder();
        for (n entry : data.getDataSets().get(set).getEntries()) {
            out.append(entry.e).append(':').append(entry.getVal()).append(' ');
        }
        return out.toString().trim();
    }

    @Test
    public void chartHoldsTheDepthOfEachSampleBetweenZeroEndsAndADecoAreaAroundTheStop() {
        ChartData data = chart(openDetailWithStop()).getData();

        // Set 0 is the depth line: the three samples at 5 m are plotted negative, with a zero
        // point added at each end, giving five points. Set 1 is the deco area: zero at the samples
        // before and after the stop, and -3 at the stop sample.
        assertEquals("0:0.0 1:-5.0 2:-5.0 3:-5.0 4:0.0", values(data, 0));
        assertEquals("1:0.0 2:-3.0 3:0.0", values(data, 1));
        // The two padding points have empty labels, and the three samples are labelled in minutes
        // and seconds, 10 seconds apart.
        assertEquals(List.of("", "0'0\"", "0'10\"", "0'20\"", ""), data.getXLabels());
    }

    /**
     * Sends a down event and an up event at the same point and time, which the chart handles as a
     * tap.
     */
    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static String text(DiveDetailActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void tappingAPointFillsTheReadoutsFromItsSampleAndTappingItAgainClearsThem() {
        DiveDetailActivity activity = openDetailWithStop();
        LineChart chart = chart(activity);

        // Point 2 is the second sample, counted after the leading zero point. Tapping it fills the
        // readouts from that sample: 5.0 m depth, the 3 m stop, cell 1 ppO2 and CC circuit mode.
        tap(chart, chart.pixelX(2), chart.getHeight() / 2f);
        assertEquals("5.0", text(activity, R.id.petrel_depth));
        assertEquals("0", text(activity, R.id.petrel_time));
        assertEquals("3", text(activity, R.id.petrel_depth_stop));
        assertEquals("1.20", text(activity, R.id.petrel_pp02_cell1));
        assertEquals("CC", text(activity, R.id.petrel_circuitmode));

        // A second tap on the same point deselects it, and the readouts are cleared to empty text.
        tap(chart, chart.pixelX(2), chart.getHeight() / 2f);
        assertEquals("", text(activity, R.id.petrel_depth));
        assertEquals("", text(activity, R.id.petrel_pp02_cell1));
    }

    @Test
    public void shareWritesAJpegAndOffersItInAChooser() throws Exception {
        DiveDetailActivity activity = openDetailWithStop();

        // The share file is written asynchronously, so the test waits until a started activity is
        // recorded before reading the file.
        shadowOf(activity).clickMenuItem(R.id.share);
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual send intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/jpeg", send.getType());
        File image = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        // The image goes to tmp/share.jpeg under the app's external files directory.
        assertEquals(new File(activity.getExternalFilesDir(null), "tmp/share.jpeg"), image);
        try (FileInputStream in = new FileInputStream(image)) {
            // The first two bytes must be the JPEG start-of-image marker, showing that real JPEG
            // data was written.
            assertEquals(0xFF, in.read());
            assertEquals(0xD8, in.read());
        }
    }
}
