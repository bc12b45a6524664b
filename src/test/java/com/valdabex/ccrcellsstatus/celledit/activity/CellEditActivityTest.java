/*
 * Tests CellEditActivity, which loads the cell named by cell_number_key and shows its fields and a
 * reference line graph. It saves when the activity is paused, stopped and destroyed. A new
 * installation dive number is kept only if that dive exists for the cell's computer, and then
 * ComputeService is started for the cell and that dive. An unknown or empty number keeps the
 * previous one.
 */
package com.valdabex.ccrcellsstatus.celledit.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.valdabex.ccrcellsstatus.R;
import com.valdabex.ccrcellsstatus.TestDives;
import com.valdabex.ccrcellsstatus.celldetail.activity.CellDetailActivity;
import com.valdabex.ccrcellsstatus.common.database.CellRepository;
import com.valdabex.ccrcellsstatus.common.database.DiveDatasource;
import com.valdabex.ccrcellsstatus.common.model.DiveRecord;

import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CellEditActivityTest {

    static final String C = "Nerd[77]";

    private Application app;
    private DiveDatasource dives;
    private CellRepository cells;
    private long cellId;
    private ActivityController<CellEditActivity> controller;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        dives = new DiveDatasource(app);
        cells = new CellRepository(app);
        dives.insertDive(TestDives.dive(1, C));
        dives.insertDive(TestDives.dive(2, C));
        // The editor shows this cell with id text "2", name "Cell 2", install dive 1 and slope 50.
        // Dives 1 and 2 exist, so only those numbers are accepted.
        DiveRecord cell = TestDives.cell(2, C, 1, 50);
        // A fixed install date and an origin of 10 so the date field and the graph can be checked.
        cell.installDate = new Date(1_600_000_000_000L);
        cell.origin = 10;
        cellId = cells.insert(cell);
    }

    @After
    public void tearDown() {
        dives.close();
        cells.close();
    }

    /**
     * Each test builds its own controller so it can later drive the activity through pause, stop
     * and destroy.
     */
    private void start() {
        controller = Robolectric.buildActivity(CellEditActivity.class,
                new Intent(app, CellEditActivity.class).putExtra("cell_number_key", cellId)).setup();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private EditText field(int id) {
        return (EditText) controller.get().findViewById(id);
    }

    @Test
    public void editorShowsTheCellAndSavesAnExistingDiveNumber() {
        start();
        assertEquals("2", ((TextView) controller.get().findViewById(R.id.celldetail_id)).getText().toString());
        assertEquals("Cell 2", field(R.id.celldetail_name).getText().toString());
        assertEquals("1", field(R.id.celldetail_numDiveCompute).getText().toString());
        assertEquals(android.text.format.DateFormat.getDateFormat(app).format(new Date(1_600_000_000_000L)),
                field(R.id.celldetail_dateInstallation).getText().toString());
        // the reference line ends at origin + slope x 2
        FrameLayout graph = (FrameLayout) controller.get().findViewById(R.id.celldetail_graph);
        // The last point of the first series holds x 2 and y 10 + 50 x 2 = 110.
        List<double[]> line = ((org.a.a_2) graph.getChildAt(0)).chart.dataset.series.get(0).points;
        assertArrayEquals(new double[] {2, 110}, line.get(line.size() - 1), 1e-9);

        field(R.id.celldetail_name).setText("O2 left");
        field(R.id.celldetail_serial).setText("SN42");
        field(R.id.celldetail_numDiveCompute).setText("2");
        // An emptied date field saves the install date as null.
        field(R.id.celldetail_dateInstallation).setText("");
        // The edits are written during this lifecycle walk, so the database is read only after it.
        controller.pause().stop().destroy();

        DiveRecord saved = cells.findById(cellId);
        assertEquals("O2 left", saved.name);
        assertEquals("SN42", saved.serialNumber);
        assertEquals(2, saved.installDiveNumber);
        assertNull(saved.installDate);
        // Moving the install dive to 2 starts the compute service with that dive's database id for
        // this cell.
        Intent compute = shadowOf(app).getNextStartedService();
        assertEquals(cellId, compute.getIntExtra("COMPUTE_CELL_KEY", 0));
        assertEquals(dives.getDiveByNumber(2, C).id, compute.getIntExtra("COMPUTE_DIVE_SELECTED", 0));
    }

    @Test
    public void unknownDiveNumberKeepsTheOldOne() {
        start();
        field(R.id.celldetail_numDiveCompute).setText("9");
        controller.pause().stop().destroy();

        assertEquals(1, cells.findById(cellId).installDiveNumber);
        // The toast names the rejected number and the kept one.
        assertEquals("Dive 9 not found! use the previous one :1", ShadowToast.getTextOfLatestToast());
        // the date read back from its field keeps its day
        java.text.DateFormat format = android.text.format.DateFormat.getDateFormat(app);
        assertEquals(format.format(new Date(1_600_000_000_000L)), format.format(cells.findById(cellId).installDate));
    }

    @Test
    public void emptyDiveNumberKeepsTheOldOneAndSavesTheName() {
        start();
        field(R.id.celldetail_name).setText("O2 left");
        // An empty dive number is ignored, but the other fields are still saved.
        field(R.id.celldetail_numDiveCompute).setText("");
        controller.pause().stop().destroy();

        DiveRecord saved = cells.findById(cellId);
        assertEquals("O2 left", saved.name);
        assertEquals(1, saved.installDiveNumber);
    }

    @Test
    public void noCellGoesUpToItsManifestParentWithoutAnEditor() {
        // Started without a cell id: no editor fragment is added to the container, and up
        // navigation still resolves to the parent set in the manifest.
        CellEditActivity activity = Robolectric.buildActivity(CellEditActivity.class).setup().get();
        assertEquals(CellDetailActivity.class.getName(), activity.getParentActivityIntent().getComponent().getClassName());
        assertEquals(0, ((FrameLayout) activity.findViewById(R.id.container)).getChildCount());
    }
}
