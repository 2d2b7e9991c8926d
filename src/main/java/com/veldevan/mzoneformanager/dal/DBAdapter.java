/*
 * Opens the app's SQLite database for the table classes. It creates the three tables on first use
 * and drops and rebuilds them when the stored schema version is lower than DATABASE_VERSION.
 */
package com.veldevan.mzoneformanager.dal;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBAdapter extends SQLiteOpenHelper {
	
	private final static String DATABASE_NAME = "MZoneForManager.db";
	/**
	 * Raising this number makes existing installs run onUpgrade, which drops and recreates every
	 * table, losing cached responses, saved vehicle groups and favourite reports.
	 */
	private final static int DATABASE_VERSION = 5;
	
	DBAdapter(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Create ApiResponse table
		db.execSQL(ApiResponseTable.CREATE_TABLE);
		// Create VehicleGroups table
		db.execSQL(VehicleGroupsTable.CREATE_TABLE);
		// Create FavouriteReports table
		db.execSQL(FavouriteReportsTable.CREATE_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {		
		// Delete all tables
		db.execSQL(ApiResponseTable.DROP_TABLE);
		db.execSQL(VehicleGroupsTable.DROP_TABLE);
		db.execSQL(FavouriteReportsTable.DROP_TABLE);
		// Re-create the database
		onCreate(db);
	}

}
