/*
 * Tests importing dive logs that ComputeDataActivity receives by ACTION_VIEW. A content Uri gets
 * its file name from the SharedFiles provider and its bytes from the shadow content resolver. The
 * activity copies the file into its external files dir and imports it. A file Uri is read from its
 * path, a name with another extension imports nothing, and a start without an action finishes
 * after one toast. Each helper waits until the activity finishes before the test checks the
 * database.
 */
package com.valdabex.ccrcellsstatus.computedata.activity;

import static com.valdabex.ccrcellsstatus.LogImages.*;
import static com.valdabex.ccrcellsstatus.TestPortal.await;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.OpenableColumns;

import com.valdabex.ccrcellsstatus.common.database.DiveDatasource;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ComputeDataActivityTest {

    /** Another app sharing a file by a content Uri: its name here, its bytes from the resolver. */
    public static class SharedFiles extends ContentProvider {

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // A single row whose DISPLAY_NAME is the Uri's last segment, decoded, so the activity
            // learns the original file name.
            MatrixCursor cursor = new MatrixCursor(new String[] {OpenableColumns.DISPLAY_NAME});
            cursor.addRow(new Object[] {uri.getLastPathSegment()});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private ComputeDataActivity open(String name) throws Exception {
        // The provider must be registered under the Uri's authority before the activity queries
        // the name.
        Robolectric.buildContentProvider(SharedFiles.class).create("other.app.files");
        // Encoding keeps '#' and the spaces inside the path segment; unencoded, '#' would start a
        // fragment and cut the name short.
        Uri uri = Uri.parse("content://other.app.files/" + Uri.encode(name));
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStream(uri, new ByteArrayInputStream(compress(selective(3, 3000), 32)));
        return view(uri);
    }

    private static ComputeDataActivity view(Uri uri) throws Exception {
        Intent view = new Intent(Intent.ACTION_VIEW, uri);
        ComputeDataActivity activity = Robolectric.buildActivity(ComputeDataActivity.class, view).setup().get();
        // Import runs in the background, so the wait for finishing is also the wait for the
        // database rows.
        await(activity::isFinishing);
        return activity;
    }

    @Test
    public void openedLogFileIsCopiedAndImported() throws Exception {
        ComputeDataActivity activity = open("Nerd[77]#3 2020-1-2 1-1-1.swlogzp");
        // The copy keeps the display name, which also carries the computer name and dive number.
        assertTrue(new File(activity.getExternalFilesDir(null), "Nerd[77]#3 2020-1-2 1-1-1.swlogzp").exists());
        DiveDatasource dives = new DiveDatasource(RuntimeEnvironment.getApplication());
        assertEquals(3, dives.getDiveByNumber(3, "Nerd[77]").number);
        dives.close();
        assertEquals("Import done.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logFileOpenedByItsPathIsImported() throws Exception {
        File log = new File(RuntimeEnvironment.getApplication().getCacheDir(), "Nerd[77]#3 2020-1-2 1-1-1.swlogzp");
        Files.write(log.toPath(), compress(selective(3, 3000), 32));
        view(Uri.fromFile(log));
        DiveDatasource dives = new DiveDatasource(RuntimeEnvironment.getApplication());
        assertEquals(3, dives.getDiveByNumber(3, "Nerd[77]").number);
        dives.close();
    }

    @Test
    public void screenWithoutAnActionFinishesOnceWithoutComputing() {
        // AsyncTasks run inline, so idling the looper below completes all work started by the
        // activity.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ComputeDataActivity activity = Robolectric.buildActivity(ComputeDataActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        // Exactly one toast, so the screen did not also start an import.
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void fileWithAnotherExtensionImportsNothing() throws Exception {
        ComputeDataActivity activity = open("Nerd[77]#3.txt");
        // A .txt name is neither copied nor imported.
        assertEquals(0, activity.getExternalFilesDir(null).list().length);
        DiveDatasource dives = new DiveDatasource(RuntimeEnvironment.getApplication());
        assertTrue(dives.getComputers().isEmpty());
        dives.close();
    }
}
