package com.valdabex.ccrcellsstatus.common.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.valdabex.ccrcellsstatus.common.model.Dive;
import com.valdabex.ccrcellsstatus.common.support.AnalyticsTracker;
import com.valdabex.ccrcellsstatus.common.support.DateFormatter;
import com.valdabex.ccrcellsstatus.common.support.DiveDataHelper;
import com.valdabex.ccrcellsstatus.divelog2.DiveLog;
import com.valdabex.ccrcellsstatus.divelog2.DiveLogParser;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class DiveDatasource extends BaseDatasource {

    /**
     * Columns are read by position in readDive, so this order must match the indices used there (0
     * to 22). Adding, removing or reordering a name shifts every later field.
     */
    private static final String[] summaryColumns = {
            "id", "number", "date",

            "diveTime", "depth", "temp", "cns",

            "slope_cell1", "origine_cell1",
            "slope_cell2", "origine_cell2",
            "slope_cell3", "origine_cell3",

            "pairPPO2Mv",

            "status_cell1", "status_cell2", "status_cell3",

            "last_int_batt", "last_min_batt",

            "unit_system", "computer", "version_fw",
            "selective_import"
    };

    /**
     * Same order as summaryColumns, with "data" added at index 23. readDive reads the profile blob
     * from that index.
     */
    public static final String[] fullColumns = {
            "id", "number", "date",

            "diveTime", "depth", "temp", "cns",

            "slope_cell1", "origine_cell1",
            "slope_cell2", "origine_cell2",
            "slope_cell3", "origine_cell3",

            "pairPPO2Mv",

            "status_cell1", "status_cell2", "status_cell3",

            "last_int_batt", "last_min_batt",

            "unit_system", "computer", "version_fw",
            "selective_import",

            "data"
    };

    /**
     * Constructor.
     *
     * @param context The current Context.
     */
    public DiveDatasource(Context context) {
        super(context);
    }

    /**
     * Save a dive in the database.
     *
     * @param dive The dive to save.
     * @return The id of the inserted dive. -1 if the dive has no data or an error occurred.
     */
    public final long insertDive(Dive dive) {
        long insertId = -1;

        if (dive.hasData()) {
            // If we have no data (meaning no profile), we do not save the dive.
            ContentValues values = toContentValues(dive);
            // created_at is only set here, not in toContentValues, so updates built from
            // toContentValues leave it untouched.
            values.put("created_at", DateFormatter.formatFullDate(new Date()));
            // SQLiteDatabase.insert returns -1 when the row could not be written, which matches
            // the no-data result.
            insertId = db.insert("dives", null, values);
        }

        return insertId;
    }

    /**
     * Delete dives from the database.
     *
     * @param dives The list of dives to delete.
     * @return The number of deleted dives.
     */
    public final int deleteDives(List<Dive> dives) {
        int deletions = 0;
        String whereClause = "id = ?";
        // One argument array is reused for every delete. Each id removes at most its own row, and
        // ids not in the table add 0 to the count.
        String[] whereArgs = new String[1];

        for (Dive dive : dives) {
            whereArgs[0] = Long.toString(dive.id);
            deletions += db.delete("dives",
                                         whereClause, whereArgs);
        }

        return deletions;
    }

    /**
     * Fetch all dives in the database.
     *
     * @param withData True if we want the dives to hold their profile.
     * @param computer Filters the dives on the computer column value.
     * @return The list of all the dives in the database.
     */
    public final List<Dive> getDives(boolean withData, String computer) {
        List<Dive> dives = new ArrayList<Dive>();
        Cursor cursor = null;

        try {
            // Summary reads leave out the data blob, so listing dives does not load every profile.
            String[] cols = (withData) ? fullColumns : summaryColumns;
            String computerSelection = null;
            String[] computerArgs = null;
            // A null or empty computer means no filter, so every dive is returned.
            if (!TextUtils.isEmpty(computer)) {
                computerSelection = "computer = ?";
                computerArgs = new String[]{computer};
            }

            cursor = db.query("dives", cols,
                                           computerSelection, computerArgs,
                                           null, null, "number desc");

            // On an empty result, moveToFirst leaves the cursor after the last row and the loop
            // does not run.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                dives.add(readDive(cursor, withData));
                cursor.moveToNext();
            }

            // Make sure to close the cursor
            cursor.close();
        } catch (RuntimeException e) {
            // On failure, the dives read before the exception are still returned.
            if (cursor != null) cursor.close();
            Log.w("DiveDatasource", e.getMessage(), e);
            AnalyticsTracker.logException(e);
        }

        return dives;
    }

    /**
     * Get a list of all computers, corresponding to the one in the dive logs.
     *
     * @return A list of computer names.
     */
    public final List<String> getComputers() {
        List<String> computerList = new ArrayList<String>();

        try {
            String[] computerCol = {"computer"};
            // distinct = true, so each computer name appears once. With no orderBy, the order of
            // names is not fixed.
            Cursor cursor = db.query(true, "dives", computerCol,
                                           null, null, null, null, null, null);
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                computerList.add(cursor.getString(0));
                cursor.moveToNext();
            }

            // Make sure to close the cursor
            cursor.close();
        } catch (RuntimeException e) {
            Log.w("DiveDatasource", e.getMessage(), e);
            AnalyticsTracker.logException(e);
        }

        return computerList;
    }

    /**
     * Fetch all dives without data (profile) in the database.
     *
     * @return The list of all the dives without data (profile) in the database.
     */
    final List<Dive> getDivesWithoutData() {
        // Read the dives without data.
        List<Dive> dives = new ArrayList<Dive>();

        try {
            Cursor cursor = db.query("dives", summaryColumns,
                                           "data is null",
                                           null, null, null, null);

            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                dives.add(readDive(cursor, false));
                cursor.moveToNext();
            }

            // Make sure to close the cursor
            cursor.close();
        } catch (RuntimeException e) {
            Log.w("DiveDatasource", e.getMessage(), e);
            AnalyticsTracker.logException(e);
        }

        return dives;
    }

    /**
     * Return all dives that have no knowledge of their computer name.
     *
     * @return The list of dive objects.
     */
    final List<Dive> getDivesWithoutComputer() {
        // Read the dives without computer field.
        List<Dive> dives = new ArrayList<Dive>();

        try {
            Cursor cursor = db.query("dives", summaryColumns,
                                           "computer is null",
                                           null, null, null, null);

            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                dives.add(readDive(cursor, false));
                cursor.moveToNext();
            }

            // Make sure to close the cursor
            cursor.close();
        } catch (RuntimeException e) {
            Log.w("DiveDatasource", e.getMessage(), e);
            AnalyticsTracker.logException(e);
        }

        return dives;
    }

    /**
     * Get all dives IDs of a given computer
     *
     * @param computer Name of the computer
     * @return The dive IDs, ordered by descending dive number.
     */
    public final List<Long> getDiveIdsByComputer(String computer) {
        List<Long> dives = new ArrayList<Long>();

        // A null computer returns an empty list without querying.
        if (computer != null) {
            try {
                String computerSelection = "computer = ?";
                String[] whereArgs = new String[]{computer};
                String[] cols = new String[]{"id"};

                Cursor cursor = db.query("dives", cols,
                                               computerSelection, whereArgs,
                                               null, null,
                                               "number desc");
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    dives.add(cursor.getLong(0));
                    cursor.moveToNext();
                }

                // Make sure to close the cursor
                cursor.close();
            } catch (RuntimeException e) {
                Log.w("DiveDatasource", e.getMessage(), e);
                AnalyticsTracker.logException(e);
            }
        }

        return dives;
    }

    /**
     * Fetch a single dive with the specified Id in the database.
     *
     * @param id The id of the dive to fetch, and of its dive logs.
     * @return The dive object, if found.
     */
    public final Dive getDiveById(long id) {
        Dive dive = null;
        Cursor cursor = null;
        try {

            cursor = db.query("dives", fullColumns,
                                           "id = ?",
                                           new String[]{String.valueOf(id)},
                                           null, null, null);
            cursor.moveToFirst();


            // If several rows matched, the last one read is kept. No match leaves null.
            while (!cursor.isAfterLast()) {
                dive = readDive(cursor, true);
                cursor.moveToNext();
            }

            // Make sure to close the cursor
            cursor.close();
        } catch (RuntimeException e) {
            if (cursor != null) cursor.close();
            Log.w("DiveDatasource", e.getMessage(), e);
            AnalyticsTracker.logException(e);
        }
        return dive;
    }

    /**
     * Get a single dive for the given diveNumber and computer name, or null if non existent.
     *
     * @param diveNumber Number of the dive in its computer dive log.
     * @param computer   The computer name of the dive log.
     * @return The dive object, if found.
     */
    public final Dive getDiveByNumber(Integer diveNumber, String computer) {
        Dive dive = null;

        if (computer != null) {
            try {
                String selection = "number = ? AND computer = ?";
                // String.valueOf turns a null diveNumber into the text "null", which then becomes
                // the bound value.
                String[] selectionArgs = new String[]{String.valueOf(diveNumber), computer};

                Cursor cursor = db.query("dives", fullColumns,
                                               selection, selectionArgs,
                                               null, null, null);
                cursor.moveToFirst();

                while (!cursor.isAfterLast()) {
                    // The profile is not parsed here (withProfile is false), so the returned dive
                    // has no profile even though the data column is fetched.
                    dive = readDive(cursor, false);
                    cursor.moveToNext();
                }

                // Make sure to close the cursor
                cursor.close();
            } catch (RuntimeException e) {
                Log.w("DiveDatasource", e.getMessage(), e);
                AnalyticsTracker.logException(e);
            }
        }

        return dive;
    }

    /**
     * Get the highest dive number by computer name.
     *
     * @param computer Name of the computer
     * @return The highest dive num for the given computer.
     */
    public final int getMaxDiveNumber(String computer) {
        // Stays 0 when computer is null or the query throws.
        int maxNum = 0;

        if (computer != null) {
            try {
                String rawQuery = "select max(number) from dives WHERE computer = ?";

                Cursor cursor = db.rawQuery(rawQuery, new String[]{computer});
                maxNum = readLastInt(cursor);
            } catch (RuntimeException e) {
                Log.w("DiveDatasource", e.getMessage(), e);
                AnalyticsTracker.logException(e);
            }
        }

        return maxNum;
    }

    /**
     * Get the number of dives per computer name.
     *
     * @param computer Name of the computer
     * @return The number of dives for the given computer.
     */
    public final int getDiveCount(String computer) {
        int diveCount = 0;

        if (computer != null) {
            try {
                // count(number) counts only rows whose number is not NULL.
                String rawQuery = "select count(number) from dives WHERE computer = ? ";

                Cursor cursor = db.rawQuery(rawQuery, new String[]{computer});
                diveCount = readLastInt(cursor);
            } catch (RuntimeException e) {
                Log.w("DiveDatasource", e.getMessage(), e);
                AnalyticsTracker.logException(e);
            }
        }

        return diveCount;
    }

    /**
     * Parse the {@link Cursor} into a Dive.
     *
     * @param cursor    Contains the dive data.
     * @param withProfile Import the dive logs if available.
     * @return A Dive object.
     */
    private static Dive readDive(Cursor cursor, boolean withProfile) {
        // Field indices follow summaryColumns and fullColumns. Index 23 exists only in fullColumns
        // and is read only when withProfile is true.
        Dive dive = new Dive();

        dive.id = cursor.getLong(0);
        dive.number = cursor.getInt(1);
        dive.date = DateFormatter.parseFullDate(cursor.getString(2));

        dive.diveTime = cursor.getInt(3);
        dive.depth = cursor.getInt(4);
        dive.temp = cursor.getInt(5);
        dive.cns = cursor.getInt(6);

        dive.slopeCell1 = cursor.getFloat(7);
        dive.originCell1 = cursor.getFloat(8);
        dive.slopeCell2 = cursor.getFloat(9);
        dive.originCell2 = cursor.getFloat(10);
        dive.slopeCell3 = cursor.getFloat(11);
        dive.originCell3 = cursor.getFloat(12);

        // Accepted form is one or more "(a,b,c,d)" groups joined by ':', for example
        // "(1.3,45.2,46.0,44.8):(0.21,9.1,9.3,9.0)". Numbers take no sign or exponent, so a
        // negative value rejects the whole string and it becomes "".
        String pairPPO2Mv = cursor.getString(13);
        // Test if pairPpo2Mv value is well formatted
        if (pairPPO2Mv != null && pairPPO2Mv.matches("(\\((\\d*\\.?\\d+?,){3}\\d*\\.?\\d+\\))((:(\\((\\d*\\.?\\d+?,){3}\\d*\\.?\\d+\\)))|$)+")) {
            dive.pairPpo2Mv = pairPPO2Mv;
        } else {
            dive.pairPpo2Mv = "";
        }

        // toContentValues stores 1 or 0. Any other stored value reads as false.
        dive.cell1Status = cursor.getInt(14) == 1;
        dive.cell2Status = cursor.getInt(15) == 1;
        dive.cell3Status = cursor.getInt(16) == 1;

        dive.lastIntBatt = cursor.getDouble(17);
        dive.lastMinBatt = cursor.getDouble(18);

        dive.unitSystem = cursor.getInt(19);
        dive.computer = cursor.getString(20);
        dive.versionFw = cursor.getInt(21);
        dive.selectiveImport = cursor.getInt(22);

        // A NULL data column, or a summary read, leaves profile null.
        if (withProfile && cursor.getBlob(23) != null) {
            byte[] diveData = cursor.getBlob(23);

            List<DiveLog> logs = DiveLogParser.parseDiveLogs(diveData, dive.selectiveImport);

            // Only the first parsed log is kept. An empty parse result leaves profile null.
            if (logs.size() > 0) {
                dive.profile = logs.get(0);
            }
        }

        // Trying to fill the "pair ppo2 mV" column from the dive profile,
        // if the value have not been understood from db
        if (dive.pairPpo2Mv.isEmpty() && dive.profile != null) {
            // The pair values are rebuilt into a scratch Dive, so populateDive cannot overwrite
            // the fields already read from the row. This is only reached when a profile was
            // parsed.
            Dive parsedDive = new Dive();
            DiveDataHelper.populateDive(parsedDive, dive.profile, null, false);
            dive.pairPpo2Mv = parsedDive.pairPpo2Mv;
        }

        return dive;
    }

    /**
     * Fill a {@link ContentValues} object with the values of the dive.
     *
     * @param dive The dive to parse for value of interest.
     * @return The ContentValues that contains the dive values.
     */
    public static ContentValues toContentValues(Dive dive) {
        // No "id" is put, so an insert lets the database assign the key.
        ContentValues values = new ContentValues();

        values.put("number", dive.number);
        values.put("date", DateFormatter.formatFullDate(dive.date));

        values.put("diveTime", dive.diveTime);
        values.put("depth", dive.depth);
        values.put("temp", dive.temp);
        values.put("cns", dive.cns);

        values.put("slope_cell1", dive.slopeCell1);
        values.put("origine_cell1", dive.originCell1);
        values.put("slope_cell2", dive.slopeCell2);
        values.put("origine_cell2", dive.originCell2);
        values.put("slope_cell3", dive.slopeCell3);
        values.put("origine_cell3", dive.originCell3);

        values.put("pairPPO2Mv", dive.pairPpo2Mv);

        values.put("computer", dive.computer);
        values.put("version_fw", dive.versionFw);
        values.put("selective_import", dive.selectiveImport);

        values.put("status_cell1", (dive.cell1Status) ? 1 : 0);
        values.put("status_cell2", (dive.cell2Status) ? 1 : 0);
        values.put("status_cell3", (dive.cell3Status) ? 1 : 0);

        values.put("last_int_batt", dive.lastIntBatt);
        values.put("last_min_batt", dive.lastMinBatt);

        values.put("unit_system", dive.unitSystem);

        // Without full profile data the "data" key is left out entirely, not written as NULL.
        if (dive.hasData()) {
            values.put("data", dive.profile.rawData);
        }

        return values;
    }
}
