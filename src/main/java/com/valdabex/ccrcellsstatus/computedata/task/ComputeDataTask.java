/*
 * Runs one of ComputeService's computations off the main thread for ComputeDataActivity, then
 * hands the outcome back on the main thread. doInBackground chooses the work by action, turns a
 * RuntimeException into the returned failure and posts 100 as progress. onProgressUpdate then sets
 * the activity's dialog, and onPostExecute passes the failure, or null, to finishImport.
 */
package com.valdabex.ccrcellsstatus.computedata.task;

import android.os.AsyncTask;

import com.valdabex.ccrcellsstatus.common.database.DiveDatasource;
import com.valdabex.ccrcellsstatus.common.model.Dive;
import com.valdabex.ccrcellsstatus.computedata.activity.ComputeDataActivity;
import com.valdabex.ccrcellsstatus.computedata.service.ComputeService;

/**
 * Runs ComputeService's computation for ComputeDataActivity: action 1 computes a cell from a
 * dive, 2 the cells of that dive's computer, 3 imports the files. Ends in finishImport.
 */
public class ComputeDataTask extends AsyncTask<Void, Integer, Exception> {

    /**
     * The activity serves both as the database Context in the background and as the owner of the
     * dialog and of finishImport.
     */
    private final ComputeDataActivity activity;
    private final int action;
    private final int cellId;
    private final int diveId;
    private final String[] fileNames;

    public ComputeDataTask(ComputeDataActivity activity, int action, int cellId, int diveId, String[] fileNames) {
        this.activity = activity;
        this.action = action;
        this.cellId = cellId;
        this.diveId = diveId;
        this.fileNames = fileNames;
    }

    @Override
    protected Exception doInBackground(Void... params) {
        Exception failure = null;
        try {
            switch (action) {
                case 1:
                    ComputeService.computeCell(activity, cellId, diveId);
                    break;
                case 2:
                    // Only the dive's computer is needed, so the datasource is closed before the
                    // cells are computed. An unknown dive id computes nothing.
                    DiveDatasource datasource = new DiveDatasource(activity);
                    Dive dive = datasource.getDiveById(diveId);
                    datasource.close();
                    if (dive != null) {
                        ComputeService.computeCellsForComputer(activity, dive.computer);
                    }
                    break;
                case 3:
                    // computeAll catches per-file errors itself and returns the last one, so an
                    // import failure reaches finishImport here and not through the catch below.
                    failure = ComputeService.computeAll(activity, fileNames);
                    break;
            }
        } catch (RuntimeException e) {
            failure = e;
        }
        // Runs on both the success and the failure path, so the dialog shows 100 before
        // finishImport.
        publishProgress(100);
        return failure;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        activity.progressDialog.setProgress(values[0]);
    }

    @Override
    protected void onPostExecute(Exception exception) {
        activity.finishImport(exception);
    }
}
