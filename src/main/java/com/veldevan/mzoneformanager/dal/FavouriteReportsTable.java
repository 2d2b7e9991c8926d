package com.veldevan.mzoneformanager.dal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.veldevan.mzoneformanager.MyApplication;
import com.veldevan.mzoneformanager.ReportParameters;
import com.veldevan.mzoneformanager.ReportType;
import com.veldevan.mzoneformanager.entities.FavouriteReport;

import java.util.UUID;

import org.joda.time.DateTime;

/**
 * Stores favourite reports per server and username, taken from MyApplication at call time.
 * ReportType and DateRange are stored as enum ordinals, so reordering or removing constants
 * changes the meaning of saved rows.
 */
public class FavouriteReportsTable {
	
	/**
	 * The name of this table in the database
	 */
	public final static String TABLE_NAME = "FavouriteReports";
	
	public final static String COLUMN_ID = "ID";
	public final static String COLUMN_SERVER = "Server";
	public final static String COLUMN_USERNAME = "Username";
	public final static String COLUMN_TITLE = "Title";
	public final static String COLUMN_ORDER_NO = "OrderNo";
	public final static String COLUMN_REPORT_TYPE = "ReportType";
	public final static String COLUMN_DATE_RANGE = "DateRange";
	public final static String COLUMN_START_DATE = "StartDate";
	public final static String COLUMN_END_DATE = "EndDate";
	public final static String COLUMN_VEHICLE_GROUP_ID = "VehicleGroupId";
	
	/**
	 * Create this table
	 */
	public final static String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ("
			+ COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ COLUMN_SERVER + " TEXT, "
			+ COLUMN_USERNAME + " TEXT, "
			+ COLUMN_TITLE + " TEXT, "
			+ COLUMN_ORDER_NO + " INTEGER, "
			+ COLUMN_REPORT_TYPE + " INTEGER,"
			+ COLUMN_DATE_RANGE + " INTEGER,"
			+ COLUMN_START_DATE + " TEXT,"
			+ COLUMN_END_DATE + " TEXT,"
			+ COLUMN_VEHICLE_GROUP_ID + " TEXT"
			+ ");";
	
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
	public FavouriteReportsTable(Context context) {
		dbAdapter = new DBAdapter(context);
	}
	
	/**
	 * Closes the open connection to the table
	 */
	public void dispose() {
		if (dbAdapter != null) dbAdapter.close();
	}
	
	/**
	 * Closes the current database adapter connection
	 */
	public void closeConnection() {
		if (dbAdapter != null) dbAdapter.close();
	}
	
	/**
	 * Returns all the favourite reports recorded against the current server and user name
	 * @return
	 */
	public FavouriteReport[] getAll() {
		// Open the database in read mode
		SQLiteDatabase db = dbAdapter.getReadableDatabase();
		// Get the current server and user name from application memory
		MyApplication app = MyApplication.getInstance();
		// Server and username must be non-null, since Android rejects null bind arguments.
		String server = app.getServer();
		String username = app.getUsername();
		// Search for all reports for the current server and user name
		String where = COLUMN_SERVER + "=? AND " + COLUMN_USERNAME + "=?";
		String[] whereArgs = { server, username };
		// Sorted by OrderNo ascending, the order set through setOrderNo.
		Cursor c = db.query(TABLE_NAME, null, where, whereArgs, null, null, COLUMN_ORDER_NO);
		// Create an empty FavouriteReport array at the size of the cursor
		FavouriteReport[] reports = new FavouriteReport[c.getCount()];
		int index = 0;
		// Position the cursor at the first item
		if (c.moveToFirst()) {
			do {
				// Fill the array
				reports[index] = getFromCursor(c);
				index++;
			} while(c.moveToNext());
		}
		// Close the cursor and the database
		c.close();
		db.close();
		// Return the reports
		return reports;
	}
	
	/**
	 * Checks to see if there is an existing favourite report like the one you pass in
	 * @param report The favourite report to check an existing like for
	 * @return The like favourite's ID, or 0 if there was no like favourite
	 */
	public int getLike(FavouriteReport report) {
		// Initialise like ID
		int likeId = 0;
		// Check that validating data has been specified
		if (report.ReportType != null
				&& report.DateRange != null
				&& report.StartDate != null
				&& report.EndDate != null
				&& report.VehicleGroupId != null) {
			// Open the database in read mode
			SQLiteDatabase db = dbAdapter.getReadableDatabase();
			// Get the current server and user name from application memory
			MyApplication app = MyApplication.getInstance();
			String server = app.getServer();
			String username = app.getUsername();
			// Search for all reports which match to the current favourite report
			String where = COLUMN_SERVER + "=? AND " + COLUMN_USERNAME + "=? AND " + COLUMN_REPORT_TYPE + "=? AND " + COLUMN_DATE_RANGE + "=? AND " + COLUMN_VEHICLE_GROUP_ID + "=?";
			String[] whereArgs = {
					server, 
					username, 
					String.valueOf(report.ReportType.ordinal()),
					String.valueOf(report.DateRange.ordinal()), 
					report.VehicleGroupId.toString()
					};
			// Limit "1" returns just one match. IDs from AUTOINCREMENT start at 1, so 0 can mean
			// no match.
			Cursor c = db.query(TABLE_NAME, null, where, whereArgs, null, null, null, "1");
			// Get the like ID
			if (c.moveToFirst()) {
				likeId = c.getInt(c.getColumnIndexOrThrow(COLUMN_ID));
			}
			// Close the cursor and the database
			c.close();
			db.close();
		}
		// Return the like ID
		return likeId;
	}
	
	/**
	 * Insert a new favourite report in the current server and user name
	 * @param report Favourite to insert
	 * @return The ID of the newly inserted favourite
	 */
	public int insert(FavouriteReport report) {
		// Open the database in write mode
		SQLiteDatabase db = dbAdapter.getWritableDatabase();
		// Get the current server and user name from application memory
		MyApplication app = MyApplication.getInstance();
		String server = app.getServer();
		String username = app.getUsername();
		String title = report.Title;
		// A null title falls back to the report type's default title, so ReportType must be set;
		// DateRange, StartDate, EndDate and VehicleGroupId must be set too, or the puts below
		// throw NullPointerException.
		if (report.Title == null) {
			title = report.ReportType.getDefaultTitle(MyApplication.getInstance());
		}
		// Build the content values
		ContentValues values = new ContentValues();
		values.put(COLUMN_SERVER, server);
		values.put(COLUMN_USERNAME, username);
		values.put(COLUMN_TITLE, title);
		// Order numbers come from the maximum across every server and user, so a new favourite
		// always sorts last.
		values.put(COLUMN_ORDER_NO, getNextOrderNo());
		values.put(COLUMN_REPORT_TYPE, report.ReportType.ordinal());
		values.put(COLUMN_DATE_RANGE, report.DateRange.ordinal());
		values.put(COLUMN_START_DATE, report.StartDate.toString());
		values.put(COLUMN_END_DATE, report.EndDate.toString());
		values.put(COLUMN_VEHICLE_GROUP_ID, report.VehicleGroupId.toString());
		// Perform the insert
		int reportId = (int)db.insert(TABLE_NAME, null, values);
		// Close the database
		db.close();
		// Return the inserted ID
		return reportId;
	}
	
	/**
	 * Deletes the specified favourite report
	 * @param id Favourite report ID to delete
	 */
	public void delete(int id) {
		// Open the database in write mode
		SQLiteDatabase db = dbAdapter.getWritableDatabase();
		// Delete based on the row ID
		String where = COLUMN_ID + "=?";
		// An ID with no row deletes nothing.
		String[] whereArgs = { String.valueOf(id) };
		// Perform the deletion
		db.delete(TABLE_NAME, where, whereArgs);
		// Close the database
		db.close();
	}
	
	/**
	 * Returns the specified favourite report
	 * @param favouriteReportId Favourite report ID to return
	 * @return The specified favourite report
	 */
	public FavouriteReport get(int favouriteReportId) {
		// Open the database in read mode
		SQLiteDatabase db = dbAdapter.getReadableDatabase();
		// Get a cursor for the specified ID
		String where = COLUMN_ID + "=?";
		// Returns null when no row has this ID.
		String[] whereArgs = { String.valueOf(favouriteReportId) };
		Cursor c = db.query(TABLE_NAME, null, where, whereArgs, null, null, null);
		// Create the favourite report
		FavouriteReport result = null;
		// Position the cursor at the first item
		if (c.moveToFirst()) {
			// Fill the report from the cursor
			result = getFromCursor(c);
		}
		// Close the cursor and the database
		c.close();
		db.close();
		// Return the report
		return result;
	}
	
	/**
	 * Updates the specified favourite report except for the order number
	 * @param report The favourite report to update
	 */
	public void update(FavouriteReport report) {
		// Open the database in write mode
		SQLiteDatabase db = dbAdapter.getWritableDatabase();
		// Build the content values
		ContentValues values = new ContentValues();
		// Title is always written, so a null Title stores NULL. The other fields are written only
		// when set, and ReportType and OrderNo are never changed here.
		values.put(COLUMN_TITLE, report.Title);
		if (report.DateRange != null) {
			values.put(COLUMN_DATE_RANGE, report.DateRange.ordinal());
		}
		if (report.StartDate != null) {
			values.put(COLUMN_START_DATE, report.StartDate.toString());
		}
		if (report.EndDate != null) {
			values.put(COLUMN_END_DATE, report.EndDate.toString());
		}
		if (report.VehicleGroupId != null) {
			values.put(COLUMN_VEHICLE_GROUP_ID, report.VehicleGroupId.toString());
		}
		// Perform the update based on the ID
		String where = COLUMN_ID + "=?";
		// Id selects the row; an ID with no row updates nothing.
		String[] whereArgs = { String.valueOf(report.Id) };
		// Perform the update
		db.update(TABLE_NAME, values, where, whereArgs);
		// Close the database
		db.close();
	}
	
	/**
	 * Sets the order number for a favourite report based on its ID
	 * @param id
	 * @param orderNo
	 */
	public void setOrderNo(int id, int orderNo) {
		// Open the database in write mode
		SQLiteDatabase db = dbAdapter.getWritableDatabase();
		// Build the content values
		ContentValues values = new ContentValues();
		// Only OrderNo changes. getAll sorts by it, and rows sharing a number come back in no
		// fixed order.
		values.put(COLUMN_ORDER_NO, orderNo);
		// Perform the update based on the ID
		String where = COLUMN_ID + "=?";
		String[] whereArgs = { String.valueOf(id) };
		// Perform the update
		db.update(TABLE_NAME, values, where, whereArgs);
		// Close the database
		db.close();
	}
	
	/**
	 * Returns the next order number to use when inserting new records
	 * @return
	 */
	private int getNextOrderNo() {
		// Open the database in write mode (because this method gets
		// called from the Insert method)
		SQLiteDatabase db = dbAdapter.getWritableDatabase();
		// Query the local database for the current maximum order number
		// from all favourite reports
		String[] columns = { "MAX(" + COLUMN_ORDER_NO + ")" };
		// An aggregate query returns one row even on an empty table. MAX is then NULL, which
		// SQLite's cursor reads as 0, so the first favourite gets 1. Existing numbers 1, 2 and 5
		// give 6.
		Cursor c = db.query(TABLE_NAME, columns, null, null, null, null, null);
		// Create an order number
		int orderNo = 0;
		// Position the cursor at the first item
		if (c.moveToFirst()) {
			// Get the maximum order number plus one
			orderNo = c.getInt(0) + 1;
			c.close();
		} else {
			// Close the cursor and database connections
			c.close();
			db.close();
		}
		// Return the order number
		return orderNo;
	}
	
	/**
	 * Expects every column to be non-null: the enum lookups, DateTime parsing and UUID.fromString
	 * below all need stored values.
	 */
	private FavouriteReport getFromCursor(Cursor c) {
		FavouriteReport report = new FavouriteReport();
		report.Id = c.getInt(c.getColumnIndexOrThrow(COLUMN_ID));
		report.Title = c.getString(c.getColumnIndexOrThrow(COLUMN_TITLE));
		report.OrderNo = c.getInt(c.getColumnIndexOrThrow(COLUMN_ORDER_NO));
		// The stored ordinal indexes values() directly; an ordinal outside the enum throws
		// ArrayIndexOutOfBoundsException.
		report.ReportType = ReportType.values()[c.getInt(c.getColumnIndexOrThrow(COLUMN_REPORT_TYPE))];
		report.DateRange = ReportParameters.ReportDateRange.values()[c.getInt(c.getColumnIndexOrThrow(COLUMN_DATE_RANGE))];
		// Dates were stored with DateTime.toString and are parsed back from that ISO text.
		report.StartDate = new DateTime(c.getString(c.getColumnIndexOrThrow(COLUMN_START_DATE)));
		report.EndDate = new DateTime(c.getString(c.getColumnIndexOrThrow(COLUMN_END_DATE)));
		report.VehicleGroupId = UUID.fromString(c.getString(c.getColumnIndexOrThrow(COLUMN_VEHICLE_GROUP_ID)));
		return report;
	}

}
