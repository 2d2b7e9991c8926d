package com.veldevan.mzoneformanager.dal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.veldevan.mzoneformanager.entities.EntityList;
import com.veldevan.mzoneformanager.entities.VehicleGroup;

import java.util.UUID;

/**
 * Local copy of the vehicle group list, replaced as a whole by saveVehicleGroups. Id holds UUID
 * text with no key constraint.
 */
public class VehicleGroupsTable {
	
	/**
	 * The name of this table in the database
	 */
	public final static String TABLE_NAME = "VehicleGroups";
	
	public final static String COLUMN_ID = "Id";
	public final static String COLUMN_DESCRIPTION = "Description";
	
	/**
	 * Create this table
	 */
	public final static String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ("
			+ COLUMN_ID + " TEXT, "
			+ COLUMN_DESCRIPTION + " TEXT);";
	
	/**
	 * Drop this table
	 */
	public final static String DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;
	
	/**
	 * The database adapter for this table
	 */
	private DBAdapter dbAdapter;
	
	/**
	 * Opens up this table for use
	 * @param context
	 */
	public VehicleGroupsTable(Context context) {
		dbAdapter = new DBAdapter(context);
	}
	
	/**
	 * Closes the open connection to the table
	 */
	public void dispose() {
		if (dbAdapter != null) dbAdapter.close();
	}
	
	/**
	 * Returns all records in the table
	 * @return All vehicle groups in the local database
	 */
	public VehicleGroup[] getAll() {
		// Read from the database
		SQLiteDatabase db = dbAdapter.getReadableDatabase();
		// Perform unfiltered query (null)
		Cursor c = db.query(TABLE_NAME, null, null, null, null, null, null);
		// Create an empty VehicleGroup array at the size of the cursor
		VehicleGroup[] groups = new VehicleGroup[c.getCount()];
		// groups is sized from getCount, so index never passes its end.
		int index = 0;
		// Position the cursor at the first record
		if (c.moveToFirst()) {
			do {
				// Fill the array
				groups[index] = new VehicleGroup();
				// Stored IDs must be valid UUID text; UUID.fromString throws
				// IllegalArgumentException otherwise.
				groups[index].Id = UUID.fromString(c.getString(c.getColumnIndexOrThrow(COLUMN_ID)));
				groups[index].Description = c.getString(c.getColumnIndexOrThrow(COLUMN_DESCRIPTION));
				index++;
			} while(c.moveToNext());
		}
		// Close the cursor and the database
		c.close();
		db.close();
		// Return the groups
		return groups;
	}
	
	/**
	 * Deletes and replaces all vehicle groups in the local database
	 */
	public void saveVehicleGroups(EntityList<VehicleGroup> groups) {
		// Get a writable version of the database
		SQLiteDatabase db = dbAdapter.getWritableDatabase();
		// Delete all records from the VehicleGroups table
		db.delete(TABLE_NAME, null, null);
		// Create ContentValues for the insert
		ContentValues values = new ContentValues();
		// Insert all the vehicle groups
		for (VehicleGroup group : groups.Items) {
			// Build the content values
			values.put(COLUMN_ID, String.valueOf(group.Id));
			// values is reused across iterations. Both columns are overwritten each time, so no
			// field carries over from the previous group.
			values.put(COLUMN_DESCRIPTION, group.Description);
			// Insert into the table
			db.insert(TABLE_NAME, null, values);
		}
		db.close();
	}
	
	/**
	 * Returns null when no row has this ID, or the first row when several share it.
	 */
	public VehicleGroup get(UUID id) {
		// Read from the database
		SQLiteDatabase db = dbAdapter.getReadableDatabase();
		// Create where clause
		String where = COLUMN_ID + "=?";
		String[] whereArgs = { String.valueOf(id) };
		VehicleGroup group = null;
		Cursor c = db.query(TABLE_NAME, null, where, whereArgs, null, null, null);
		if (c.moveToFirst()) {
			group = new VehicleGroup();
			group.Id = UUID.fromString(c.getString(c.getColumnIndexOrThrow(COLUMN_ID)));
			group.Description = c.getString(c.getColumnIndexOrThrow(COLUMN_DESCRIPTION));
		}
		c.close();
		db.close();
		// Return the group
		return group;
	}

}
