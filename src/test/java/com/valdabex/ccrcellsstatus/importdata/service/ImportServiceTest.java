/*
 * Runs ImportService end to end against simulated dive computers, with the
 * ShadowDiveComputerDevice shadow installed and external storage mounted. importFrom launches the
 * service, runs the started services, and collects each broadcast's action code and the last
 * ImportState. Tests then check the code sequence, the files in the external files directory, the
 * dive count stored under each computer key, and the notification. The cases are a whole logbook
 * download, a selective download that skips dives already imported, the download format chosen by
 * model and firmware version, and failures.
 */
package com.valdabex.ccrcellsstatus.importdata.service;

import static com.valdabex.ccrcellsstatus.LogImages.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Environment;

import com.valdabex.ccrcellsstatus.R;
import com.valdabex.ccrcellsstatus.common.database.DiveDatasource;
import com.valdabex.ccrcellsstatus.importdata.progress.ImportState;
import com.valdabex.ccrcellsstatus.launch.AppLauncher;

import divecomputer.DiveComputer;
import divecomputer.ShadowDiveComputerDevice;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDiveComputerDevice.class)
public class ImportServiceTest {

    private Application app;
    private DiveDatasource dives;
    private final List<Integer> actions = new ArrayList<>();
    /**
     * Holds the ImportState from the last broadcast of the most recent import.
     */
    private ImportState last;

    @Before
    public void mount() {
        app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        dives = new DiveDatasource(app);
    }

    @After
    public void close() {
        dives.close();
    }

    /** Imports from the computer as the screen starts it, then computes the files saved. */
    private void importFrom(DiveComputer computer) throws Exception {
        // Clearing earlier broadcasts keeps the collected actions limited to this import.
        shadowOf(app).clearBroadcastIntents();
        ImportService.launch(app, computer.plugIn("00:11:22:33:44:55"));
        // launch only asks for the service to start; runStartedServices runs it before the
        // broadcasts are read.
        AppLauncher.runStartedServices(app);
        actions.clear();
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            actions.add(sent.getIntExtra("ACTION", 0));
            last = sent.getParcelableExtra("DATA");
        }
    }

    private List<String> files(String suffix) {
        List<String> found = new ArrayList<>();
        // Files from earlier imports in the same test stay in the directory, so the counts add up
        // across imports.
        for (String name : app.getExternalFilesDir(null).list()) {
            if (name.endsWith(suffix)) {
                found.add(name);
            }
        }
        return found;
    }

    @Test
    public void predatorLogbookIsSavedImportedAndTheDateRecorded() throws Exception {
        byte[] logbook = fullDump(5);
        // The logbook holds two dives, at offsets 0 and 1024.
        put(logbook, 0, dive(1, 1000, 16));
        put(logbook, 1024, dive(2, 2000, 16));
        importFrom(new DiveComputer("PREDATOR 2", "1A2B", "V44").logbook(logbook));

        List<String> saved = files(".swlogdata");
        assertEquals(1, saved.size());
        // The saved name starts with the model name without its number, followed by the serial in
        // brackets.
        assertTrue(saved.get(0), saved.get(0).startsWith("Predator[1A2B]"));
        assertArrayEquals(logbook, Files.readAllBytes(new File(app.getExternalFilesDir(null), saved.get(0)).toPath()));
        // Both dives from the logbook are stored under the Predator[1A2B] key.
        assertEquals(2, dives.getDiveCount("Predator[1A2B]"));
        // The import date is recorded in the import preferences file.
        assertNotNull(app.getSharedPreferences(app.getString(R.string.import_prefs_filename), 0)
                .getString(app.getString(R.string.pref_key_import_dateimport), null));

        // connected, DiveCAN, devices, serial, version, download (compression, blocks), done
        assertEquals(List.of(16, 5, 8, 9, 10, 12, 11, 13), actions.subList(0, 8));
        // The last action code is 15.
        assertEquals(15, (int) actions.get(actions.size() - 1));
        assertEquals("1 dive(s) imported", last.message);
        assertEquals("1A2B", last.serial);
        assertEquals("V44", last.version);
        assertTrue(last.connected && last.diveCanDetected);
        // one notification, kept up to date
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // Only one notification exists, and its text is the final message.
        assertEquals(1, shadowOf(notifications).size());
        assertEquals("1 dive(s) imported", shadowOf(notifications).getAllNotifications().get(0)
                .extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void selectiveImportSkipsTheDivesAlreadyImported() throws Exception {
        DiveComputer petrel = new DiveComputer("Petrel 2", "77", "V90")
                .dive(1, 1000, 4600, selective(1, 1000))
                .dive(2, 9000, 9600, selective(2, 9000));
        importFrom(petrel);
        // Each selectively downloaded dive is saved as a .swlogzp file of its own.
        assertEquals(2, files(".swlogzp").size());
        assertEquals(2, dives.getDiveCount("Petrel[77]"));

        // Dive 3 is added to the same computer. The second import saves one new file, whose name
        // has #3 followed by a space, and reports one dive imported.
        importFrom(petrel.dive(3, 20000, 21000, selective(3, 20000)));
        List<String> saved = files(".swlogzp");
        assertEquals(3, saved.size());
        assertEquals(1, saved.stream().filter(name -> name.startsWith("Petrel[77]#3 ")).count());
        assertEquals(3, dives.getDiveCount("Petrel[77]"));
        assertEquals("1 dive(s) imported", last.message);
    }

    @Test
    public void downloaderFollowsTheNameAndVersion() throws Exception {
        byte[] logbook = fullDump(5);
        put(logbook, 0, dive(1, 1000, 16));
        // a Predator from version 71 sends its logbook compressed
        importFrom(new DiveComputer("Predator", "9", "V71").logbook(logbook));
        // The compressed whole logbook is saved with the .swlogz suffix.
        assertEquals(1, files(".swlogz").size());
        assertEquals(1, dives.getDiveCount("Predator[9]"));
        // a Petrel before version 8 sends it whole and uncompressed
        importFrom(new DiveComputer("Petrel", "8", "V07").logbook(logbook));
        assertEquals(1, files(".swlogdata").size());
        assertEquals(1, dives.getDiveCount("Petrel[8]"));
    }

    @Test
    public void failuresShowTheirErrors() throws Exception {
        DiveComputer predator = new DiveComputer("Predator", "1", "V44").logbook(fullDump(5));
        predator.failure = DiveComputer.Failure.NO_DIVECAN;
        importFrom(predator);
        // With NO_DIVECAN the import connects (16), reaches the DiveCAN step (5), then ends with
        // action 7. The message carries the model name and diveCanDetected stays false.
        assertEquals(List.of(16, 5, 7), actions);
        assertEquals("Predator", last.message);
        assertFalse(last.diveCanDetected);

        predator.failure = DiveComputer.Failure.REFUSE;
        importFrom(predator);
        // With REFUSE the only broadcast is action 6.
        assertEquals(List.of(6), actions);

        // the link drops when the selective download asks for the dive
        DiveComputer perdix = new DiveComputer("Perdix AI", "2", "V10").dive(1, 0, 36000, selective(1, 0));
        perdix.failure = DiveComputer.Failure.BREAK;
        importFrom(perdix);
        // The import ends on action 7 with the break message, and no .swlogzp file is left behind.
        assertEquals(7, (int) actions.get(actions.size() - 1));
        assertEquals("Communication Break ! Please Restart.", last.message);
        assertTrue(files(".swlogzp").isEmpty());
    }
}
