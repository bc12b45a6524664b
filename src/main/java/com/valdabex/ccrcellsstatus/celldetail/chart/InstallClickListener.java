/*
 * Handles a click by asking for confirmation in a dialog built on the given activity. On OK, the
 * dive's number is written into the cell record, which is saved through a CellRepository opened
 * and closed inside the handler. The dialog is then dismissed and ComputeService is asked to
 * recompute that cell for that dive. The dialog text uses the record's position, and the listener
 * keeps the same record, dive and activity for every click.
 */
package com.valdabex.ccrcellsstatus.celldetail.chart;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.valdabex.ccrcellsstatus.common.database.CellRepository;
import com.valdabex.ccrcellsstatus.common.model.Dive;
import com.valdabex.ccrcellsstatus.common.model.DiveRecord;
import com.valdabex.ccrcellsstatus.computedata.service.ComputeService;

/**
 * After confirmation, stores dive.number in cellRecord.installDiveNumber and starts a recompute.
 * Cancel changes nothing.
 */
public final class InstallClickListener implements View.OnClickListener {

    private final DiveRecord cellRecord;
    private final Dive dive;
    private final Activity activity;

    public InstallClickListener(Activity activity,
            DiveRecord cellRecord, Dive dive) {
        this.activity = activity;
        this.cellRecord = cellRecord;
        this.dive = dive;
    }

    @Override
    public final void onClick(View v) {

        AlertDialog.Builder builder =
                new AlertDialog.Builder(
                        activity);
        // The position is appended directly after "cell" with no separator.
        builder.setMessage(
                "Confirm this dive is the installation's dive of the cell"
                        + cellRecord.position)
                .setTitle("Change installation dive");
        builder.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // User clicked OK button
                        final CellRepository cellRepository =
                                new CellRepository(activity);
                        // The record passed to the constructor is changed in place, so any other
                        // holder of that object sees the new install dive too.
                        cellRecord.installDiveNumber =
                                dive.number;
                        // The field is set before update so the saved row carries it, and the
                        // repository is closed right after instead of being kept.
                        cellRepository.update(cellRecord);
                        cellRepository.close();

                        dialog.dismiss();
                        // Both ids are narrowed from long to int for the service call, and the
                        // recompute starts only after the record is saved.
                        ComputeService.startComputeCell(activity, (int) cellRecord.id, (int) dive.id);

                    }
                });
        builder.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // User cancelled the dialog
                        dialog.dismiss();
                    }
                });

        // Create the AlertDialog
        builder.create().show();
    }
}
