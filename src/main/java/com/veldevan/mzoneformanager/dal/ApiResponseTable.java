package com.veldevan.mzoneformanager.dal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.veldevan.mzoneformanager.entities.ApiResponse;

import org.joda.time.DateTime;

/**
 * Caches raw response text per server, username and request. The table has no key or unique
 * constraint; saveApiResponse keeps one row per triple by updating when a match already exists.
 */
public class ApiResponseTable {
	
	/**
	 * The name of this table in the database
	 */
	public final static String TABLE_NAME = "ApiResponse";
	
	public final static String COLUMN_SERVER = "Server";
	public final static String COLUMN_USERNAME = "Username";
	public final static String COLUMN_REQUEST = "Request";
	public final static String COLUMN_DATA = "Data";
	public final static String COLUMN_LAST_UPDATED = "LastUpdated";
	
	/**
	 * Create this table
	 */
	public final static String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ("
			+ COLUMN_SERVER + " TEXT, "
			+ COLUMN_USERNAME + " TEXT, "
			+ COLUMN_REQUEST + " TEXT, "
			+ COLUMN_DATA + " TEXT,"
			+ COLUMN_LAST_UPDATED + " TEXT);";
	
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
	public ApiResponseTable(Context context) {
		dbAdapter = new DBAdapter(context);
	}
	
	/**
	 * Closes the open connection to the table
	 */
	public void dispose() {
		if (dbAdapter != null) dbAdapter.close();
	}
	
	/**
	 * Searches the local database for a cached response for a request
	 * @param request
	 * @return
	 */
	public ApiResponse getApiResponse(ApiResponse request) {
		// Read from the database
		SQLiteDatabase db = dbAdapter.getReadableDatabase();
		// Create where clause
		String where = COLUMN_SERVER + "=? AND "
			+ COLUMN_USERNAME + "=? AND "
			+ COLUMN_REQUEST + "=?";
		// Android rejects null bind arguments with IllegalArgumentException, so Server, Username
		// and Request must all be set.
		String[] whereArgs = { request.Server, request.Username, request.Request };
		ApiResponse response = null;
		Cursor c = db.query(TABLE_NAME, null, where, whereArgs, null, null, null);
		// Only the first matching row is read; when no row matches, null is returned.
		if (c.moveToFirst()) {
			response = new ApiResponse();
			response.Server = c.getString(c.getColumnIndexOrThrow(COLUMN_SERVER));
			response.Username = c.getString(c.getColumnIndexOrThrow(COLUMN_USERNAME));
			response.Request = c.getString(c.getColumnIndexOrThrow(COLUMN_REQUEST));
			response.Data = c.getString(c.getColumnIndexOrThrow(COLUMN_DATA));
			// LastUpdated is stored as DateTime.toString ISO text and parsed back here, so the
			// instant survives the round trip.
			response.LastUpdated = new DateTime(c.getString(c.getColumnIndexOrThrow(COLUMN_LAST_UPDATED)));
		}
		c.close();
		db.close();
		// Return the response
		return response;
		
	}
	
	/**
	 * Save the ApiResponse in the local database
	 * @param response
	 */
	public void saveApiResponse(ApiResponse response) {
		// Build the content values
		ContentValues values = new ContentValues();
		values.put(COLUMN_SERVER, response.Server);
		values.put(COLUMN_USERNAME, response.Username);
		values.put(COLUMN_REQUEST, response.Request);
		values.put(COLUMN_DATA, response.Data);
		// LastUpdated must be set, or toString throws NullPointerException.
		values.put(COLUMN_LAST_UPDATED, response.LastUpdated.toString());
		// Determine if inserting or updating
		ApiResponse existingResponse = getApiResponse(response);
		// Get a writable version of the database
		SQLiteDatabase db = dbAdapter.getWritableDatabase();
		// Determine if inserting or updating
		if (existingResponse == null) {
			// Insert into the table
			db.insert(TABLE_NAME, null, values);
		} else {
			// Update the existing row
			String where = COLUMN_SERVER + "=? AND "
				+ COLUMN_USERNAME + "=? AND "
				+ COLUMN_REQUEST + "=?";
			// The update applies to every row with this triple.
			String[] whereArgs = { response.Server, response.Username, response.Request };
			db.update(TABLE_NAME, values, where, whereArgs);
		}
		db.close();
	}
	
	/**
	 * Delete all records from this table
	 */
	public void deleteAll() {
		// Get a writable version of the database
		SQLiteDatabase db = dbAdapter.getWritableDatabase();
		// Delete all records from the ApiResponse table
		db.delete(TABLE_NAME, null, null);
		// Clears cached responses for all servers and users, not just the current one.
		db.close();
	}

}
