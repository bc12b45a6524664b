/*
 * Creates the SQLite schema for the cells and dives tables, and on any version change drops and
 * recreates both. repairIntegrity is a separate cleanup pass. It deletes dives with no data, dives
 * with no computer and cells with no computer, opening and closing its own datasource for each
 * check. If either computer check removed anything, it starts a recompute over every stored file.
 */
package com.valdabex.ccrcellsstatus.common.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import android.widget.Toast;

import com.valdabex.ccrcellsstatus.common.model.Dive;
import com.valdabex.ccrcellsstatus.common.model.DiveRecord;
import com.valdabex.ccrcellsstatus.common.support.StorageHelper;
import com.valdabex.ccrcellsstatus.computedata.service.ComputeService;

import java.io.File;
import java.util.List;

public final class DatabaseHelper extends SQLiteOpenHelper {

	/**
	 * Raising this makes onUpgrade run on existing installs, which deletes every stored cell and
	 * dive.
	 */
	private static final int DATABASE_VERSION = 5;
	private static final String DATABASE_NAME = "o2CellsStatusDb";

	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	public static void repairIntegrity(Context ctx){
		boolean needRefreshData = false;
		// any dive without raw data is removed
		DiveDatasource datasource = new DiveDatasource(ctx);
		List<Dive> corruptedDives = datasource.getDivesWithoutData();
		// Dives without data show a toast but do not set needRefreshData, so on their own they
		// start no reimport.
		if (corruptedDives.size() > 0 ) {
			Toast.makeText(ctx, "Update database : remove old element.\n Run import.", Toast.LENGTH_LONG ).show();
			datasource.deleteDives(corruptedDives);
		}
		else {
			Log.i("DatabaseHelper","No dive raw integrity issue");
		}
		datasource.close();
		
		// any dive without computer system: (are corrupted and can't be take in count)
		DiveDatasource diveDatasource = new DiveDatasource(ctx);
		corruptedDives = diveDatasource.getDivesWithoutComputer();
		if (corruptedDives.size() > 0 ) {
			Toast.makeText(ctx, "Update database : remove dive with no computer !", Toast.LENGTH_SHORT ).show();
			needRefreshData = true;
			diveDatasource.deleteDives(corruptedDives);
		}
		else {
			Log.i("DatabaseHelper","No dive computer integrity issue");
		}
		diveDatasource.close();
		
		// any cell without computer system: (are corrupted and can't be take in count)
		CellRepository cellRepository = new CellRepository(ctx);
		// Passing null selects the 'computer is null' query in findByComputer.
		List<DiveRecord> recordList = cellRepository.findByComputer(null);
		
		if (recordList.size() > 0 ) {
			Toast.makeText(ctx, "Update database : remove cell with no computer !", Toast.LENGTH_SHORT ).show();
			needRefreshData = true;
			
			// One argument array is reused and refilled with each row's id before each delete.
			String[] whereArgs = new String[1];
			for (DiveRecord row : recordList) {
				whereArgs[0] = Long.toString(row.id);
				cellRepository.db.delete("cells", "id = ?", whereArgs );
			}
		}
		else {
			Log.i("DatabaseHelper","No cell computer integrity issue");
		}
		cellRepository.close();

		// if dives or cells without computer were removed, reimport all stored files
		// in a background task
		if (needRefreshData) {
			StorageHelper storageHelper = new StorageHelper(ctx);
			// Only the file names, in the order returned, are passed to the service.
			File[] files = new StorageHelper(storageHelper.context).listSortedFiles();
			String[] fileNames = new String[files.length];
			for (int i = 0; i < files.length; i++) {
				fileNames[i] = files[i].getName();
			}
			Toast.makeText(storageHelper.context, "Migration data : Reimport proccess start", Toast.LENGTH_LONG ).show();
			ComputeService.startComputeAll(storageHelper.context, fileNames);
		}
		
	}
	
	@Override
	public void onCreate(SQLiteDatabase database) {
		// The column names must match CellRepository.columns. created_at exists in the table but
		// is never read there.
		database.execSQL("CREATE TABLE cells (id INTEGER PRIMARY KEY, name TEXT, serialNb TEXT, "
				+ "dateInstall DATETIME, diveNumCompute INTEGER, diveNumOff INTEGER, state INTEGER, "
				+ "origine REAL, slope REAL, created_at DATETIME, computer TEXT, position INTEGER )");

		database.execSQL("CREATE TABLE dives (id INTEGER PRIMARY KEY, number INTEGER, "
				+ "date DATETIME, diveTime INTEGER, depth INTEGER, temp INTEGER, "
				+ "cns INTEGER, slope_cell1 REAL, origine_cell1 REAL, "
				+ "slope_cell2 REAL, origine_cell2 REAL, "
				+ "slope_cell3 REAL, origine_cell3 REAL, "
				+ "pairPPO2Mv TEXT, data BLOB, created_at DATETIME, "
				+ "status_cell1 INTEGER, status_cell2 INTEGER, status_cell3 INTEGER, "
				+ "last_int_batt REAL, last_min_batt REAL, unit_system INTEGER, computer TEXT, "
				+ "version_fw INTEGER, selective_import INTEGER )");
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion,
			int newVersion) {
		// The versions are only logged. Every upgrade, from any old version, resets the tables.
		Log.i("DatabaseHelper", "onUpgrade: database from v"+oldVersion+" to v"+newVersion);
		this.resetTables(database);
	}

	/**
	 * Both tables are dropped before onCreate runs, because CREATE TABLE without IF NOT EXISTS
	 * fails on a table that already exists.
	 */
	public void resetTables(SQLiteDatabase database) {
		database.execSQL("DROP TABLE IF EXISTS cells");
		database.execSQL("DROP TABLE IF EXISTS dives");
		this.onCreate(database);
	}
	
}
