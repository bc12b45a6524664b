package com.valdabex.ccrcellsstatus.common.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

/**
 * Base class of the datasources: holds the shared writable database.
 */
public abstract class BaseDatasource {

	// Database fields
	public SQLiteDatabase db;

	private DatabaseHelper helper;

	BaseDatasource(Context pContext) {
		this.helper = new DatabaseHelper(pContext);
		// Each instance owns its helper and opens a writable database at construction.
		this.db = helper.getWritableDatabase();
	}

	public final void close() {
		if (helper != null) {
			helper.close();
		}
	}

	public final void open() throws SQLException {
		// Reopens only after close; an open database is kept.
		if (db.isOpen() == false) {
			db = helper.getWritableDatabase();
		}

	}
	
	// first column of the last row, or -1 when empty; closes the cursor
	static int readLastInt(Cursor c) {
		int id = -1 ;
		c.moveToFirst();
		while (!c.isAfterLast()) {
			id = c.getInt(0);
			c.moveToNext();
		}
		c.close();
		return id;
		
	}
}
