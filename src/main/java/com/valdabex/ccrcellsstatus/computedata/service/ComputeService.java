/*
 * Builds dives from saved log files and keeps each computer's cells calibrated from their
 * installation dive. Work arrives in two ways. Intents run one at a time on the IntentService
 * worker thread, where the action number picks the method. The public static methods can also be
 * called directly. computeAll imports files through importFile, gathers each distinct computer and
 * then runs computeCellsForComputer on each one. Both cell methods copy a dive's number, date and
 * per-position origin and slope into a cell through install. Each database method opens its own
 * DiveDatasource and CellRepository and closes them in finally.
 */
package com.valdabex.ccrcellsstatus.computedata.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.valdabex.ccrcellsstatus.common.database.CellRepository;
import com.valdabex.ccrcellsstatus.common.database.DiveDatasource;
import com.valdabex.ccrcellsstatus.common.model.Dive;
import com.valdabex.ccrcellsstatus.common.model.DiveRecord;
import com.valdabex.ccrcellsstatus.common.support.AnalyticsTracker;
import com.valdabex.ccrcellsstatus.common.support.DiveDataHelper;
import com.valdabex.ccrcellsstatus.common.support.StorageHelper;
import com.valdabex.ccrcellsstatus.divelog2.DiveLog;

import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Turns saved log files into dives, and computes the three oxygen cells of each computer from
 * their installation dive. The static methods below hold the computation that ComputeDataTask
 * shares.
 */
public class ComputeService extends IntentService {

    /**
     * ACTION_KEY holds 1 for one cell, 2 for a computer's cells or 3 to import files, matched in
     * onHandleIntent; the other keys carry each action's arguments.
     */
    static final String ACTION_KEY = "ACTION_CELL_KEY";
    static final String FILES_KEY = "FILES_COMPUTE_KEY";
    static final String CELL_KEY = "COMPUTE_CELL_KEY";
    static final String DIVE_KEY = "COMPUTE_DIVE_SELECTED";
    static final String COMPUTER_KEY = "COMPUTER_KEY";

    /**
     * The name given to super names the IntentService worker thread. The framework builds the
     * service through this no-argument constructor.
     */
    public ComputeService() {
        super("ComputeService");
    }

    public static void startComputeAll(Context context, String[] fileNames) {
        context.startService(new Intent(context, ComputeService.class)
                .putExtra(ACTION_KEY, 3).putExtra(FILES_KEY, fileNames));
    }

    public static void startComputeCell(Context context, int cellId, int diveId) {
        context.startService(new Intent(context, ComputeService.class)
                .putExtra(ACTION_KEY, 1).putExtra(CELL_KEY, cellId).putExtra(DIVE_KEY, diveId));
    }

    public static void startComputeCellForComputer(Context context, String computer) {
        context.startService(new Intent(context, ComputeService.class)
                .putExtra(ACTION_KEY, 2).putExtra(COMPUTER_KEY, computer));
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // An intent with no action, or with an unknown one, reads 0 and falls through the switch
        // without doing anything.
        switch (intent.getIntExtra(ACTION_KEY, 0)) {
            case 1:
                // Missing cell or dive extras read as 0.
                computeCell(this, intent.getIntExtra(CELL_KEY, 0), intent.getIntExtra(DIVE_KEY, 0));
                break;
            case 2:
                computeCellsForComputer(this, intent.getStringExtra(COMPUTER_KEY));
                break;
            case 3:
                // computeAll logs each per-file failure itself; the value it returns is not used
                // on this path.
                computeAll(this, intent.getStringArrayExtra(FILES_KEY));
                break;
        }
    }

    /**
     * Imports the files, skipping and reporting any that fails, then computes the cells of each
     * computer seen.
     *
     * @return the last failure reported, or null
     */
    public static Exception computeAll(Context context, String[] fileNames) {
        // A null array counts as a failure of its own: it is logged and returned before any
        // database is opened.
        if (fileNames == null) {
            IOException e = new IOException("no file to compute");
            AnalyticsTracker.logException(e);
            return e;
        }
        Exception failure = null;
        // LinkedHashSet keeps each computer once, in the order its first file was read. Two files
        // from one computer therefore recompute its cells only once.
        Set<String> computers = new LinkedHashSet<>();
        for (String fileName : fileNames) {
            try {
                // A failing file does not stop the loop. Only the latest failure is kept, and the
                // computers of the files that did import still get their cells computed.
                computers.add(importFile(context, fileName));
            } catch (IOException | RuntimeException e) {
                Log.w("ComputeService", "computeAll - file skipped : " + fileName, e);
                AnalyticsTracker.logException(e);
                failure = e;
            }
        }
        for (String computer : computers) {
            computeCellsForComputer(context, computer);
        }
        return failure;
    }

    /**
     * Inserts the dives of a saved file that its computer does not hold yet.
     *
     * @return the computer of the file: its name up to and including its ']'
     */
    private static String importFile(Context context, String fileName) throws IOException {
        // A null list is treated as a missing file and raised as an IOException, which computeAll
        // reports.
        List<DiveLog> logs = new StorageHelper(context).readDiveLog(fileName);
        if (logs == null) {
            throw new IOException("file not found : " + fileName);
        }
        // The computer key is the file name cut just after its ']', so for example "abc[7]x" gives
        // "abc[7]".
        String computer = StorageHelper.truncateAfterBracket(fileName);
        DiveDatasource datasource = new DiveDatasource(context);
        try {
            for (DiveLog log : logs) {
                // A dive number this computer already stores is skipped, so importing the same
                // file again adds nothing.
                if (datasource.getDiveByNumber(log.header.diveNumber, computer) == null) {
                    Dive dive = new Dive();
                    DiveDataHelper.populateDive(dive, log, computer, true);
                    datasource.insertDive(dive);
                }
            }
        } finally {
            // Closing in finally releases the datasource even when a log fails partway through;
            // dives inserted before the failure stay stored.
            datasource.close();
        }
        return computer;
    }

    /**
     * Recomputes each cell of the computer from its installation dive; a computer without cells
     * gets three, installed on its first dive.
     */
    public static void computeCellsForComputer(Context context, String computer) {
        DiveDatasource datasource = new DiveDatasource(context);
        CellRepository cells = new CellRepository(context);
        try {
            List<DiveRecord> records = cells.findByComputer(computer);
            // With no cells yet, three are created, but only if the computer has at least one dive
            // to install them on. Otherwise nothing is stored.
            if (records.isEmpty()) {
                List<Long> ids = datasource.getDiveIdsByComputer(computer);
                if (!ids.isEmpty()) {
                    // ids come by descending number: the last one is the first dive
                    Dive first = datasource.getDiveById(ids.get(ids.size() - 1));
                    // Positions 1 to 3 select the dive's cell 1, cell 2 or cell 3 calibration in
                    // install.
                    for (int position = 1; position <= 3; position++) {
                        DiveRecord cell = new DiveRecord();
                        cell.position = position;
                        cell.computer = computer;
                        cell.name = "Cell " + position;
                        install(cell, first);
                        cells.insert(cell);
                    }
                }
            } else {
                for (DiveRecord cell : records) {
                    // A cell whose installation dive is no longer stored keeps its old calibration
                    // and is not updated.
                    Dive dive = datasource.getDiveByNumber(cell.installDiveNumber, computer);
                    if (dive != null) {
                        install(cell, dive);
                        cells.update(cell);
                    }
                }
            }
        } finally {
            cells.close();
            datasource.close();
        }
    }

    /** Makes the dive the cell's installation dive and recomputes the cell from it. */
    public static void computeCell(Context context, int cellId, int diveId) {
        DiveDatasource datasource = new DiveDatasource(context);
        CellRepository cells = new CellRepository(context);
        try {
            DiveRecord cell = cells.findById(cellId);
            Dive dive = datasource.getDiveById(diveId);
            // If either the cell id or the dive id is not found, nothing is written.
            if (cell != null && dive != null) {
                install(cell, dive);
                cells.update(cell);
            }
        } finally {
            cells.close();
            datasource.close();
        }
    }

    /** Takes the dive's number, date, and the calibration of the cell's position. */
    private static void install(DiveRecord cell, Dive dive) {
        cell.installDiveNumber = dive.number;
        cell.installDate = dive.date;
        // A position outside 1 to 3 still takes the dive's number and date but keeps its own
        // origin and slope.
        switch (cell.position) {
            case 1:
                cell.origin = dive.originCell1;
                cell.slope = dive.slopeCell1;
                break;
            case 2:
                cell.origin = dive.originCell2;
                cell.slope = dive.slopeCell2;
                break;
            case 3:
                cell.origin = dive.originCell3;
                cell.slope = dive.slopeCell3;
                break;
        }
    }
}
