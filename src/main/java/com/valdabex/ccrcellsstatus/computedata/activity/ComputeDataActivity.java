/*
 * Screen that runs a data computation or a file import behind a progress dialog. onCreate reads
 * the cell, action, dive and file names from the launching intent. When the intent carries a data
 * Uri, importData copies a log file with an accepted extension into app storage, and the action
 * becomes 3. An action outside 1 to 3, or a failed copy, ends the screen through finishImport;
 * otherwise a ComputeDataTask receives this activity and the parameters. finishImport dismisses
 * the dialog, sets the result, shows a toast, requests an account sync on success and finishes.
 */
package com.valdabex.ccrcellsstatus.computedata.activity;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.support.v7.app.e;
import android.util.Log;
import android.widget.Toast;

import com.valdabex.ccrcellsstatus.O2CellsStatusApplication;
import com.valdabex.ccrcellsstatus.accountmanager.helper.AccountSyncHelper;
import com.valdabex.ccrcellsstatus.common.support.AnalyticsTracker;
import com.valdabex.ccrcellsstatus.common.support.ComputerEvent;
import com.valdabex.ccrcellsstatus.common.support.ReportCategory;
import com.valdabex.ccrcellsstatus.common.support.StorageHelper;
import com.valdabex.ccrcellsstatus.computedata.task.ComputeDataTask;
import com.valdabex.ccrcellsstatus.logcodec.LogDecompressor.CompressionType;

import java.io.File;
import java.io.IOException;
import java.io.InvalidObjectException;

/**
 * ComputeDataActivity is started when an file is selected
 */

public class ComputeDataActivity extends e {

    private static final String TAG = "ComputeDataActivity";

    private AnalyticsTracker analytics;

    public ProgressDialog progressDialog;
    private String[] fileNames;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        analytics = ((O2CellsStatusApplication) getApplication()).getAnalyticsTracker();

        // The dialog exists before any early exit, because finishImport always dismisses it.
        progressDialog = ProgressDialog.show(this, "Compute data", "", false);
        progressDialog.setMax(100);
        progressDialog.setProgress(0);

        //Get the bundle
        int cellId = getIntent().getIntExtra("COMPUTE_CELL_KEY", 0);
        // Missing extras default to 0, and an action of 0 is then rejected by the range check
        // below.
        int action = getIntent().getIntExtra("ACTION_CELL_KEY", 0);
        int diveId = getIntent().getIntExtra("COMPUTE_DIVE_SELECTED", 0);
        // Null when the extra is absent; it is replaced by the import result when a Uri is
        // present.
        fileNames = getIntent().getStringArrayExtra("FILES_COMPUTE_KEY");
        Uri intentData = getIntent().getData();
        if (intentData != null) {
            // The Uri is cleared from the intent before importing, so later reads of getIntent()
            // here no longer see it.
            getIntent().setData(null);
            fileNames = importData(intentData);
            // Set even when importData returned an empty array, so the task can receive no file
            // names.
            action = 3;
        }
        // Valid actions are 1, 2 and 3.
        if (action <= 0 || action > 3) {
            finishImport(null);
        }

        // No task once finishImport has run, above or on a failed file read.
        if (!isFinishing()) {
            new ComputeDataTask(this, action, cellId, diveId, fileNames).execute();
        }

        // Logged on every launch, including launches that are already finishing.
        analytics.logEvent(ComputerEvent.COMPUTE_SCREEN, ReportCategory.CATEGORY_IMPORT);
    }

    private String[] importData(Uri fileUri) {
        Log.d(TAG, "importData : start import");
        // Returned unchanged when the scheme is neither content nor file, or when the extension is
        // not accepted.
        String[] fileNames = new String[0];

        String scheme = fileUri.getScheme();
        StorageHelper storageHelper = new StorageHelper(this);
        if (ContentResolver.SCHEME_CONTENT.equals(scheme) || ContentResolver.SCHEME_FILE.equals(scheme)) {
            try {
                // A file Uri gives no cursor: its name is the path's last segment. A content Uri
                // stays "" when no cursor or display name column is returned.
                String filename = ContentResolver.SCHEME_FILE.equals(scheme) ? fileUri.getLastPathSegment() : "";
                String[] fileDataColumn = {OpenableColumns.DISPLAY_NAME};
                Cursor cursor = getContentResolver().query(fileUri, fileDataColumn, null, null, null);
                if (cursor != null) {
                    cursor.moveToFirst();
                    int columnIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                    if (columnIndex >= 0) {
                        String displayName = cursor.getString(columnIndex);
                        // getName keeps only the last path component, so a display name such as
                        // "dir/name.ext" becomes "name.ext".
                        filename = displayName == null ? null : new File(displayName).getName();
                    }
                    cursor.close();
                }
                Log.i(TAG, "importData : detected filename : "+filename);

                String extension = StorageHelper.getExtension(filename);
                boolean isExtensionOK = false;
                // Accepted extensions are exactly those of the four CompressionType values.
                if (extension.equals(CompressionType.NO_COMPRESSION.tag)) {
                    isExtensionOK = true;
                } else if (extension.equals(CompressionType.COMPRESSION_V1.tag)) {
                    isExtensionOK = true;
                } else if (extension.equals(CompressionType.COMPRESSION_V2.tag)) {
                    isExtensionOK = true;
                } else if (extension.equals(CompressionType.SELECTIVE.tag)) {
                    isExtensionOK = true;
                }
                if (isExtensionOK) {
                    Log.d(TAG, "importData : extension is compatible");
                    // The Uri's stream goes to StorageHelper.saveFile, and the name it returns
                    // becomes the single file handed to the task.
                    String newFilename = storageHelper.saveFile(filename, getContentResolver().openInputStream(fileUri));
                    Log.d(TAG, "importData : saveData file done");
                    fileNames = new String[]{newFilename};
                    analytics.logEventWithMessage(ComputerEvent.DATA_FILE, ReportCategory.CATEGORY_IMPORT, "Import data file");
                }
            } catch (IOException e) {
                // Read errors are tracked and shown; the screen then finishes with no task.
                AnalyticsTracker.logException(e);
                // After this call the activity is finishing, so onCreate skips the task.
                finishImport(e);
            }
        }
        Log.d(TAG, "importData : end of import");
        return fileNames;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    // Back to the previous activity
    public final void finishImport(Exception exception) {
        Log.d(TAG, "start to back");

        progressDialog.dismiss();

        // set the result
        // RESULT_OK is set whether or not an exception was passed in.
        setResult(RESULT_OK, new Intent());

        if (exception != null) {
            String messageToDisplay;
            try {
                // Rethrowing picks the message by exception type. InvalidObjectException is a
                // subclass of IOException, so its catch must come first.
                throw exception;
            }catch (InvalidObjectException e) {
                messageToDisplay = "Sorry :( Data file corrupted, Please import data again.";
            }
            catch (IOException e) {
                messageToDisplay = "Sorry :( Data file access error, Please import data again.";
            }
            catch (Exception e) {
                messageToDisplay = "Sorry :( Unexpected error.";
            }
            Toast.makeText(this, messageToDisplay, Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this, "Import done.", Toast.LENGTH_SHORT).show();

            // A sync is requested only after a successful run, and only when an account exists.
            if (AccountSyncHelper.findAccount(this) != null) {
                AccountSyncHelper.requestSync(this);
            }
        }

        // finish follows the toast, and the toast stays visible after the activity closes.
        finish();
        Log.d(TAG, "end of back");
    }

}
