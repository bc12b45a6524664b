package com.valdabex.ccrcellsstatus.common.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.valdabex.ccrcellsstatus.common.model.DiveRecord;
import com.valdabex.ccrcellsstatus.common.support.AnalyticsTracker;
import com.valdabex.ccrcellsstatus.common.support.DateFormatter;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes rows of the cells table.
 */
public final class CellRepository extends BaseDatasource {

	/**
	 * readCell reads by index in this order, so reordering here needs readCell changed too.
	 */
	private final String[] columns = { "id", "name", "serialNb", "dateInstall", "diveNumCompute", "diveNumOff",
			"state", "origine", "slope", "computer", "position" };

	public CellRepository(Context context) {
		super(context);
	}

	/**
	 * Writes the cell's values back to its row.
	 * 
	 * @return the number of rows updated
	 */
	public int update(DiveRecord cell) {
		// toValues has no id entry, so the key is never rewritten; returns 0 when no row has that
		// id.
		String whereClause = "id=" + cell.diveId;
		ContentValues cv = toValues(cell);
		return this.db.update("cells", cv, whereClause, null);
	}

	/**
	 * Adds the cell as a new row.
	 *
	 * @return the id of the new row, or -1 on error
	 */
	public long insert(DiveRecord cell) {
		return this.db.insert("cells", null, toValues(cell));
	}

	public List<DiveRecord> findByComputer(String unitSystem) {
		List<DiveRecord> cellList = new ArrayList<DiveRecord>();
		try {
			Cursor c = null;
			// SQL "= ?" never matches NULL, so a null system needs its own "is null" clause.
			if (unitSystem == null) {
				c = this.db.query("cells", columns, "computer is null", null, null, null, " position");
			} else {
				c = this.db.query("cells", columns, "computer = ?", new String[] { unitSystem }, null, null, " position");
			}

			c.moveToFirst();
			while (!c.isAfterLast()) {
				DiveRecord cell = readCell(c);
				cellList.add(cell);
				c.moveToNext();
			}
			// Make sure to close the cursor
			c.close();
		} catch (RuntimeException e) { // include sqliteEException
			// On a database error the rows read so far are returned, possibly none.
			Log.w("CellDatasource", e.getMessage(), e);
			AnalyticsTracker.logException(e);
		}
		return cellList;
	}

	/**
	 * Returns null when no row matches or the query fails.
	 */
	public DiveRecord findById(long id) {
		DiveRecord cell = null;

		try {
			Cursor c = this.db.query("cells", columns, "id = ?", new String[] { String.valueOf(id) }, null, null, null);

			c.moveToFirst();
			while (!c.isAfterLast()) {
				cell = readCell(c);
				c.moveToNext();
			}
			c.close();
		} catch (RuntimeException e) { // include sqliteEException
			Log.w("CellDatasource", e.getMessage(), e);
			AnalyticsTracker.logException(e);
		}
		return cell;
	}

	private static DiveRecord readCell(Cursor c) {
		DiveRecord cell = new DiveRecord();
		cell.diveId = c.getLong(0);
		cell.computer = c.getString(1);
		cell.fileName = c.getString(2);
		cell.startDate = DateFormatter.parseFullDate(c.getString(3));
		cell.sampleCount = c.getInt(4);
		cell.maxDepth = c.getInt(5);
		cell.averageTemp = c.getInt(6);
		// REAL columns are read with getFloat, so values come back at float precision.
		cell.startPressure = c.getFloat(7);
		cell.endPressure = c.getFloat(8);
		cell.units = c.getString(9);
		cell.version = c.getInt(10);

		return cell;
	}

	public static ContentValues toValues(DiveRecord cell) {
		// No id or created_at entry: the key comes from the where clause in update.
		ContentValues v = new ContentValues();
		v.put("name", cell.computer);
		v.put("serialNb", cell.fileName);
		v.put("dateInstall", DateFormatter.formatFullDate(cell.startDate));
		v.put("diveNumCompute", cell.sampleCount);
		v.put("diveNumOff", cell.maxDepth);
		v.put("state", cell.averageTemp);
		v.put("origine", cell.startPressure);
		v.put("slope", cell.endPressure);
		v.put("computer", cell.units);
		v.put("position", cell.version);

		return v;
	}
}
