/*
 * Maps rows of the cells table to DiveRecord objects and back. Reads go through readCell, which
 * relies on the order of the column array. Writes go through toValues, which leaves out id, so an
 * insert gets a new key and an update keeps the old one. Both queries catch runtime errors, log
 * and report them, and return whatever was read before the failure.
 */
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
	 * The order matters, because readCell reads by index: index 0 must stay id and index 10 must
	 * stay position.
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
		// The id is a long, so concatenating it gives a plain number such as id=42.
		String whereClause = "id=" + cell.id;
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

	/**
	 * Rows come back sorted by position. On a query error the list holds the rows read before the
	 * failure, possibly none.
	 */
	public List<DiveRecord> findByComputer(String computer) {
		List<DiveRecord> cellList = new ArrayList<DiveRecord>();
		try {
			Cursor c = null;
			// SQL "= ?" never matches NULL, so a null computer needs its own "is null" clause.
			if (computer == null) {
				c = this.db.query("cells", columns, "computer is null", null, null, null, " position");
			} else {
				c = this.db.query("cells", columns, "computer = ?", new String[] { computer }, null, null, " position");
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
			Log.w("CellDatasource", e.getMessage(), e);
			AnalyticsTracker.logException(e);
		}
		return cellList;
	}

	/**
	 * Returns null when no row has this id or when the query fails. Because id is the primary key,
	 * at most one row can match.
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
		cell.id = c.getLong(0);
		cell.name = c.getString(1);
		cell.serialNumber = c.getString(2);
		cell.installDate = DateFormatter.parseFullDate(c.getString(3));
		cell.installDiveNumber = c.getInt(4);
		cell.offDiveNumber = c.getInt(5);
		cell.state = c.getInt(6);
		cell.origin = c.getFloat(7);
		cell.slope = c.getFloat(8);
		cell.computer = c.getString(9);
		cell.position = c.getInt(10);

		return cell;
	}

	/**
	 * installDate is stored as text through DateFormatter, and readCell reads it back with
	 * parseFullDate. The created_at column is never set here.
	 */
	public static ContentValues toValues(DiveRecord cell) {
		ContentValues v = new ContentValues();
		v.put("name", cell.name);
		v.put("serialNb", cell.serialNumber);
		v.put("dateInstall", DateFormatter.formatFullDate(cell.installDate));
		v.put("diveNumCompute", cell.installDiveNumber);
		v.put("diveNumOff", cell.offDiveNumber);
		v.put("state", cell.state);
		v.put("origine", cell.origin);
		v.put("slope", cell.slope);
		v.put("computer", cell.computer);
		v.put("position", cell.position);

		return v;
	}
}
