/*
 * Tests ComputeService, which turns saved log files into dives and fills three cells per computer
 * from them. The startXxx methods only queue a service intent; runStartedService takes that intent
 * and handles it on the test thread, while computeAll runs directly. Tests cover a first import
 * and re-import, moving a cell to another installation dive, recomputing a whole computer and
 * repairing dives without a computer. Each test opens its own datasource and repository and closes
 * them afterwards.
 */
package com.valdabex.ccrcellsstatus.computedata.service;

import static com.valdabex.ccrcellsstatus.LogImages.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.valdabex.ccrcellsstatus.TestDives;
import com.valdabex.ccrcellsstatus.common.database.CellRepository;
import com.valdabex.ccrcellsstatus.common.database.DatabaseHelper;
import com.valdabex.ccrcellsstatus.common.database.DiveDatasource;
import com.valdabex.ccrcellsstatus.common.model.Dive;
import com.valdabex.ccrcellsstatus.common.model.DiveRecord;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ComputeServiceTest {

    /**
     * The dives are stored under the computer names in these file names, Petrel[1234] and
     * Nerd[77].
     */
    static final String FULL = "Petrel[1234]2020-1-1 1-1-1.swlogdata";
    static final String SELECTIVE = "Nerd[77]#3 2020-1-2 1-1-1.swlogzp";

    private Application app;
    private DiveDatasource dives;
    private CellRepository cells;

    @Before
    public void open() {
        app = RuntimeEnvironment.getApplication();
        dives = new DiveDatasource(app);
        cells = new CellRepository(app);
    }

    @After
    public void close() {
        dives.close();
        cells.close();
    }

    /** Saves files as the downloaders do: a full dump of dives 1 and 2 and a selective dive 3. */
    static void saveLogs(Application app) throws IOException {
        byte[] full = fullDump(5);
        put(full, 0, dive(1, 1000, 16));
        // on dive 2 cell 1 reads 100 mV per bar
        put(full, 1024, header(2, 0, 2000, 0x43));
        // At 0.80 bar cell 1 reads 80 mV and at 1.20 bar 120 mV: 80/0.8 = 120/1.2 = 100.
        put(full, 1152, sample(16, 80, 80, 20, 40, false));
        put(full, 1168, sample(16, 120, 120, 30, 60, false));
        put(full, 1184, details(2, 1800, 20, 37, 5, 0x07));
        save(app, FULL, full);
        save(app, SELECTIVE, compress(selective(3, 3000), 32));
    }

    /**
     * The service reads files by name from the external files dir, so they are written there.
     */
    static void save(Application app, String name, byte[] data) throws IOException {
        try (FileOutputStream out = new FileOutputStream(new File(app.getExternalFilesDir(null), name))) {
            out.write(data);
        }
    }

    /** Runs the service on the intent its starter sent. */
    private void runStartedService() {
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(ComputeService.class.getName(), intent.getComponent().getClassName());
        // The service is created and onHandleIntent is called directly, so the work is finished
        // when this returns.
        Robolectric.buildService(ComputeService.class, intent).create().get().onHandleIntent(intent);
    }

    @Test
    public void savedFilesBecomeDivesAndThreeCellsPerComputer() throws IOException {
        saveLogs(app);
        // A file that yields no dive does not stop the other files from importing.
        save(app, "Bad[9]2020-1-3 1-1-1.swlogdata", new byte[300]);
        ComputeService.startComputeAll(app, new String[] {FULL, "Bad[9]2020-1-3 1-1-1.swlogdata", SELECTIVE});
        runStartedService();

        assertEquals(2, dives.getDiveCount("Petrel[1234]"));
        assertEquals(1, dives.getDiveCount("Nerd[77]"));
        assertEquals(2, dives.getComputers().size());
        List<DiveRecord> petrel = cells.findByComputer("Petrel[1234]");
        assertEquals(3, petrel.size());
        for (DiveRecord cell : petrel) {
            // Every cell starts on the computer's first dive. Dive 1's header time of 1000 s gives
            // an install date of 1_000_000 ms.
            assertEquals(1, cell.installDiveNumber);
            assertEquals(1_000_000L, cell.installDate.getTime());
            assertEquals(cell.position == 2 ? 25 : 50, cell.slope, 1e-4);
        }
        assertEquals(3, cells.findByComputer("Nerd[77]").size());

        // importing the same files again adds nothing
        ComputeService.startComputeAll(app, new String[] {FULL, SELECTIVE});
        runStartedService();
        assertEquals(3, dives.getDives(false, null).size());
        assertEquals(3, cells.findByComputer("Petrel[1234]").size());
    }

    @Test
    public void cellRecomputedFromAnotherDiveTakesItsCalibration() throws IOException {
        saveLogs(app);
        // Imports synchronously, without the queued intent.
        ComputeService.computeAll(app, new String[] {FULL});
        DiveRecord cell = cells.findByComputer("Petrel[1234]").get(0);
        Dive second = dives.getDiveByNumber(2, "Petrel[1234]");

        // Cell and dive are passed as database ids, cast to int.
        ComputeService.startComputeCell(app, (int) cell.id, (int) second.id);
        runStartedService();
        DiveRecord moved = cells.findById(cell.id);
        assertEquals(2, moved.installDiveNumber);
        assertEquals(second.date, moved.installDate);
        // The slope comes from dive 2's 100 mV per bar, and the install date is dive 2's date.
        assertEquals(100, moved.slope, 0.01);

        // recomputing the computer keeps each cell on its installation dive
        moved.slope = 0;
        cells.update(moved);
        ComputeService.startComputeCellForComputer(app, "Petrel[1234]");
        runStartedService();
        assertEquals(100, cells.findById(cell.id).slope, 0.01);
        // The third cell stays on dive 1 with its slope of 50.
        assertEquals(50, cells.findByComputer("Petrel[1234]").get(2).slope, 1e-4);
    }

    @Test
    public void repairIntegrityRemovesDivesWithoutComputerAndReimportsTheFiles() throws IOException {
        saveLogs(app);
        // A dive with a null computer is what the repair looks for.
        dives.insertDive(TestDives.dive(8, null));

        // The repair empties the dives and queues a service run; only that run reimports the saved
        // files.
        DatabaseHelper.repairIntegrity(app);
        assertTrue(dives.getDives(false, null).isEmpty());
        runStartedService();
        assertEquals(3, dives.getDives(false, null).size());
        // Three cells for each of the two computers found in the files.
        assertEquals(6, cells.findByComputer("Petrel[1234]").size() + cells.findByComputer("Nerd[77]").size());
    }
}
