/*
 * Application object that exposes itself as a process-wide singleton and wraps the default
 * SharedPreferences with typed getters and setters. These cover login state, user details,
 * measurement units, report parameters and map display options. All helpers read the preferences
 * through the singleton, so they only work after onCreate has run. Values are stored as strings
 * where a UUID, enum ordinal or day is involved, and parsed back on read. The report date getters
 * combine the stored range with DateHelper or the custom dates to give the actual start and end.
 */
package com.veldevan.mzoneformanager;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.google.android.gms.maps.GoogleMap;
import com.veldevan.mzoneformanager.entities.DistanceMeasurementUnit;
import com.veldevan.mzoneformanager.entities.FluidMeasurementUnit;
import com.veldevan.mzoneformanager.entities.MapMarker;
import com.veldevan.mzoneformanager.utils.DateHelper;

import java.util.UUID;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

public class MyApplication extends Application {
	
	//Used to temporarily store login data before we can confirm if it is valid
	public String tempUsername;
	public String tempPassword;
	public String tempServer;
	
    /**
     * Set in onCreate; before that getInstance returns null, and every preference helper would
     * fail.
     */
    private static MyApplication singleton;
    
    public static MyApplication getInstance(){
        return singleton;
    }
    
    @Override
    public final void onCreate() {
        super.onCreate();
        
        singleton = this;
    }
    
    /**
     * Width in dp is pixels divided by density. For example, 1200 px at density 2.0 gives 600 dp,
     * which is at least 500 but under 800, so 2 columns.
     */
    public int getNumGridColumns() {
		DisplayMetrics displayMetrics = new DisplayMetrics();
		((WindowManager)getSystemService(
			       Context.WINDOW_SERVICE)).getDefaultDisplay()
			       .getMetrics(displayMetrics);
			
		float dpWidth = displayMetrics.widthPixels / displayMetrics.density;
		int gridCols = 1;
			
		if(dpWidth >= 800) {
			gridCols = 3;
		}
		else if(dpWidth >= 500) {
			gridCols = 2;
		}
		
		return gridCols;
    }
    
    //Clears any preferences that should not be persisted between sessions
    public void clearAllPreferences() {
    	// Passing null to putString removes the key, so later reads fall back to defaults: range
    	// index 0, today's custom dates and no vehicle group.
    	setHideMarkerDefinitions(false);
    	setReportDateRange(null);
    	setReportCustomStartDate(null);
    	setReportCustomEndDate(null);
    	setReportVehicleGroup(null, null);
    }
    
    public void logOut() {
    	// Only the login flag and password are dropped; username, server and user ID stay stored.
    	setIsUserLoggedIn(false);
    	setPassword(null);
    }
    
    //Retrieves whether the user is currently logged into the app
    public boolean getIsUserLoggedIn() {
    	return getBooleanPreference(Constants.PREF_USER_LOGGED_IN, false);
    }
    
    public void setIsUserLoggedIn(boolean userLoggedIn) {
    	setBooleanPreference(Constants.PREF_USER_LOGGED_IN, userLoggedIn);
    }
    
    //Retrieves the user's most recent login date
    public DateTime getLastLoginDate() {
    	SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(singleton);
    	// With no stored value, this returns the instant at millisecond 0.
    	return new DateTime(sharedPref.getLong(Constants.PREF_LAST_LOGIN_DATE, 0));
    }
    
    //Stores the user's most recent login date
    public void setLastLoginDate(DateTime lastLoginDate) {
    	SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(singleton);
    	
    	// commit writes synchronously and its success result is ignored.
    	sharedPref.edit().putLong(Constants.PREF_LAST_LOGIN_DATE, lastLoginDate.getMillis()).commit();
    }

    //Retrieves the user ID for the current user
    public UUID getCurrentUserId() {
    	String userId = getStringPreference(Constants.PREF_USER_ID);
    	
    	if(!TextUtils.isEmpty(userId)) {
    		// UUID.fromString throws IllegalArgumentException if the stored text is not a UUID.
    		return UUID.fromString(userId);
    	}

    	return null;
    }

    //Stores the user ID for the current user
    public void setUserId(UUID userId) {
    	// A null ID removes the key, and getCurrentUserId then returns null.
    	setStringPreference(Constants.PREF_USER_ID, userId == null ? null : userId.toString());
    }
    
    //Retrieves the server to connect to
    public String getServer() {
    	return getStringPreference(Constants.PREF_SERVER);
    }
    
    //Stores the server to connect to
    public void setServer(String server) {
    	setStringPreference(Constants.PREF_SERVER, server);
    }
    
    //Retrieves the stored password of the current user
    public String getPassword() {
    	return getStringPreference(Constants.PREF_PASSWORD);
    }
    
    //Stores the password of the current user
    public void setPassword(String password) {
    	setStringPreference(Constants.PREF_PASSWORD, password);
    }
    
    //Retrieves the username of the current user
    public String getUsername() {
    	return getStringPreference(Constants.PREF_USERNAME);
    }
    
    //Stores the username of the current user
    public void setUsername(String username) {
    	setStringPreference(Constants.PREF_USERNAME, username);
    }
    
    //Retrieves the description of the application user
    public String getUserDescription() {
    	return getStringPreference(Constants.PREF_USER_DESCRIPTION);
    }
    
    //Stores the description of the application user
    public void setUserDescription(String userDescription) {
    	setStringPreference(Constants.PREF_USER_DESCRIPTION, userDescription);
    }
    
    //Returns whether or not to hide the map marker definitions
    public boolean getHideMarkerDefinitions() {
    	return getBooleanPreference(Constants.PREF_HIDE_MARKER_DEFINITIONS, false);
    }
    
    //Sets whether or not to hide the map marker definitions
    public void setHideMarkerDefinitions(boolean hideMarkerDefinitions) {
    	setBooleanPreference(Constants.PREF_HIDE_MARKER_DEFINITIONS, hideMarkerDefinitions);
    }

    //Retrieves the distance measurement unit currently set by the user
    public DistanceMeasurementUnit getDistanceMeasurementUnit() {
    	return new DistanceMeasurementUnit(getStringPreference(Constants.PREF_DISTANCE_MEASUREMENT_UNIT));
    }

    //Sets the distance measurement unit currently set by the user
    public void setDistanceMeasurementUnit(UUID distanceUnitId) {
    	setStringPreference(Constants.PREF_DISTANCE_MEASUREMENT_UNIT, distanceUnitId == null ? null : distanceUnitId.toString());
    }

    //Retrieves the fluid measurement unit currently set by the user
    public FluidMeasurementUnit getFluidMeasurementUnit() {
    	return new FluidMeasurementUnit(getStringPreference(Constants.PREF_FLUID_MEASUREMENT_UNIT));
    }

    //Sets the fluid measurement unit currently set by the user
    public void setFluidMeasurementUnit(UUID fluidUnitId) {
    	setStringPreference(Constants.PREF_FLUID_MEASUREMENT_UNIT, fluidUnitId == null ? null : fluidUnitId.toString());
    }

    /**
     * Joins the two abbreviations around "/100"; fluid "L" and distance "km" would give "L/100km".
     */
    public String getConsumptionMeasurementUnit() {
		String fluidAbbreviation = getFluidMeasurementUnit().getAbbreviation();
		String distanceAbbreviation = getDistanceMeasurementUnit().getAbbreviation();
		
    	return fluidAbbreviation + "/100" + distanceAbbreviation;
    }
    
    //Retrieves the currency setting
    public String getCurrency() {
    	return getStringPreference(Constants.PREF_CURRENCY);
    }
    
    //Stores the currency setting
    public void setCurrency(String currency) {
    	setStringPreference(Constants.PREF_CURRENCY, currency);
    }
    
    //Retrieves the current date range used when generating reports
    public ReportParameters.ReportDateRange getReportDateRange() {
    	// The range is stored as the enum ordinal in string form, defaulting to "0" when absent. A
    	// stored "7" with fewer than eight ranges falls back to index 0. Text that is not a number
    	// makes parseInt throw NumberFormatException.
    	int dateRange = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(singleton).getString(Constants.PREF_REPORT_DATE_RANGE, "0"));
    	
    	if(dateRange < 0 || dateRange >= ReportParameters.ReportDateRange.values().length){
    		dateRange = 0;
    	}
    	
    	return ReportParameters.ReportDateRange.values()[dateRange];
    }
    
    //Stores the current date range used when generating reports
    public void setReportDateRange(ReportParameters.ReportDateRange dateRange) {
    	// Storing the ordinal ties saved values to the enum's declaration order.
    	setStringPreference(Constants.PREF_REPORT_DATE_RANGE, dateRange == null ? null : String.valueOf(dateRange.ordinal()));
    }
    
    //Retrieves the currently selected vehicle group
    public UUID getReportVehicleGroupId() {
    	String vehicleGroupId = getStringPreference(Constants.PREF_VEHICLE_GROUP_ID);
    	
    	if(!TextUtils.isEmpty(vehicleGroupId)) {
	    	return UUID.fromString(vehicleGroupId);
    	}
    	
    	return null;
    }
    
    //Retrieves the description of the currently selected vehicle group
    public String getReportVehicleGroupDescription() {
    	return getStringPreference(Constants.PREF_VEHICLE_GROUP_DESCRIPTION);
    }
    
    //Sets the currently selected vehicle group
    public void setReportVehicleGroup(UUID vehicleGroupId, String vehicleGroupDescription) {    	
    	// ID and description go through one editor and one commit, so they are written together
    	// and stay paired.
    	SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(singleton);
        	
    	sharedPref.edit().putString(Constants.PREF_VEHICLE_GROUP_ID, vehicleGroupId == null ? null : vehicleGroupId.toString())
    					 .putString(Constants.PREF_VEHICLE_GROUP_DESCRIPTION, vehicleGroupDescription)
    					 .commit();
    }
    
    //Retrieves the custom start date to use for reports
    public DateTime getReportCustomStartDate() {
    	String customStartDate = getStringPreference(Constants.PREF_REPORT_CUSTOM_START_DATE);
    	DateTime startDate;
    	
    	//If the date has not been set previously, set it to today's date
    	if(!TextUtils.isEmpty(customStartDate)) {
	    	// Stored as day-only text, so parsing yields midnight at the start of that day.
	    	startDate = DateTime.parse(customStartDate, DateTimeFormat.forPattern("yyyy.MM.dd"));
    	}
    	else {
    		// When unset, the current instant is returned and today's day is saved. Later calls
    		// return the parsed day at midnight instead.
    		startDate = DateTime.now();
    		setReportCustomStartDate(startDate);
    	}
    	
    	return startDate;
    }
    
    //Stores the custom start date to use for reports
    public void setReportCustomStartDate(DateTime customStartDate) {
		setStringPreference(Constants.PREF_REPORT_CUSTOM_START_DATE, customStartDate == null ? null : customStartDate.toString(DateTimeFormat.forPattern("yyyy.MM.dd")));
    }
    
    //Retrieves the custom end date to use for reports
    public DateTime getReportCustomEndDate() {
    	String customEndDate = getStringPreference(Constants.PREF_REPORT_CUSTOM_END_DATE);
    	DateTime endDate;
    	
    	//If the date has not been set previously, set it to today's date
    	if(!TextUtils.isEmpty(customEndDate)) {
    		//Set the custom end date to be the very end of the day
	    	endDate = DateTime.parse(customEndDate, DateTimeFormat.forPattern("yyyy.MM.dd")).plusDays(1).minusSeconds(1);
    	}
    	else {
    		// The first call returns the current instant. Because only the day is saved, later
    		// calls return 23:59:59 of that day.
    		endDate = DateTime.now();
    		setReportCustomEndDate(endDate);
    	}
    	
    	return endDate;
    }
    
    //Stores the custom end date to use for reports
    public void setReportCustomEndDate(DateTime customEndDate) {
		setStringPreference(Constants.PREF_REPORT_CUSTOM_END_DATE, customEndDate == null ? null : customEndDate.toString(DateTimeFormat.forPattern("yyyy.MM.dd")));
    }

    //Retrieves The date to use as the report start date, allows simple selection of predefined start dates
    public DateTime getActualReportStartDate() {
    	ReportParameters.ReportDateRange actualDateRange = getReportDateRange();
    	DateTime actualStartDate;
    	
    	// For CUSTOM the getter may also write today's date if none was stored yet.
    	if(actualDateRange == ReportParameters.ReportDateRange.CUSTOM) {
    		actualStartDate = getReportCustomStartDate();
    	}
    	else {
    		actualStartDate = DateHelper.getDateRangeStartDate(actualDateRange);
    	}
    	
    	return actualStartDate;
    }
    
    //Retrieves The date to use as the report end date, allows simple selection of predefined end dates
    public DateTime getActualReportEndDate() {
    	ReportParameters.ReportDateRange actualDateRange = getReportDateRange();
    	DateTime actualEndDate;
    	
    	if(actualDateRange == ReportParameters.ReportDateRange.CUSTOM) {
    		actualEndDate = getReportCustomEndDate();
    	}
    	else {
    		actualEndDate = DateHelper.getDateRangeEndDate(actualDateRange);
    	}
    	
    	return actualEndDate;
    }
    
    //Retrieves a boolean telling whether or not to show vehicles of the given color
    public boolean getMapShowVehicles(MapMarker.MapMarkerType markerType) {
    	// Every colour defaults to visible, and any marker type without a case here is reported as
    	// visible. A null markerType throws NullPointerException at the switch.
    	boolean mapShowVehicles = true;
    	
    	switch(markerType) {
	    	case GREEN:
	    		mapShowVehicles = getBooleanPreference(Constants.PREF_MAP_SHOW_GREEN_VEHICLES, true);
	    		break;
	    		
	    	case AMBER:
	    		mapShowVehicles = getBooleanPreference(Constants.PREF_MAP_SHOW_AMBER_VEHICLES, true);
	    		break;
	    		
	    	case RED:
	    		mapShowVehicles = getBooleanPreference(Constants.PREF_MAP_SHOW_RED_VEHICLES, true);
	    		break;
	    		
	    	case GRAY:
	    		mapShowVehicles = getBooleanPreference(Constants.PREF_MAP_SHOW_GRAY_VEHICLES, true);
	    		break;
    	}
    	
    	return mapShowVehicles;
    }
    
    //Stores whether or not to show vehicles of the given color
    public void setMapShowVehicles(MapMarker.MapMarkerType markerType, boolean showVehicles) {
    	// Marker types without a case are silently ignored.
    	switch(markerType) {
	    	case GREEN:
	    		setBooleanPreference(Constants.PREF_MAP_SHOW_GREEN_VEHICLES, showVehicles);
	    		break;
	    		
	    	case AMBER:
	    		setBooleanPreference(Constants.PREF_MAP_SHOW_AMBER_VEHICLES, showVehicles);
	    		break;
	    		
	    	case RED:
	    		setBooleanPreference(Constants.PREF_MAP_SHOW_RED_VEHICLES, showVehicles);
	    		break;
	    		
	    	case GRAY:
	    		setBooleanPreference(Constants.PREF_MAP_SHOW_GRAY_VEHICLES, showVehicles);
	    		break;
    	}
    }
    
    //Retrieves an integer telling how many vehicles of the given color are currently visible
    public int getMapVehicleCount(MapMarker.MapMarkerType markerType) {
    	// Counts default to 0, including for marker types without a case.
    	int vehicleCount = 0;
    	
    	switch(markerType) {
	    	case GREEN:
	    		vehicleCount = getIntPreference(Constants.PREF_MAP_GREEN_VEHICLE_COUNT, 0);
	    		break;
	    		
	    	case AMBER:
	    		vehicleCount = getIntPreference(Constants.PREF_MAP_AMBER_VEHICLE_COUNT, 0);
	    		break;
	    		
	    	case RED:
	    		vehicleCount = getIntPreference(Constants.PREF_MAP_RED_VEHICLE_COUNT, 0);
	    		break;
	    		
	    	case GRAY:
	    		vehicleCount = getIntPreference(Constants.PREF_MAP_GRAY_VEHICLE_COUNT, 0);
	    		break;
    	}
    	
    	return vehicleCount;
    }
    
    //Stores an integer telling how many vehicles of the given color are currently visible
    public void setMapVehicleCount(MapMarker.MapMarkerType markerType, int vehicleCount) {
    	switch(markerType) {
	    	case GREEN:
	    		setIntPreference(Constants.PREF_MAP_GREEN_VEHICLE_COUNT, vehicleCount);
	    		break;
	    		
	    	case AMBER:
	    		setIntPreference(Constants.PREF_MAP_AMBER_VEHICLE_COUNT, vehicleCount);
	    		break;
	    		
	    	case RED:
	    		setIntPreference(Constants.PREF_MAP_RED_VEHICLE_COUNT, vehicleCount);
	    		break;
	    		
	    	case GRAY:
	    		setIntPreference(Constants.PREF_MAP_GRAY_VEHICLE_COUNT, vehicleCount);
	    		break;
    	}
    }
    
    //Retrieves the currently set map type to display
	public int getMapType() {
    	// Defaults to the normal map type, which is what the toggle in MainActivity compares
    	// against.
    	return getIntPreference(Constants.PREF_MAP_TYPE, GoogleMap.MAP_TYPE_NORMAL);
	}
	
	//Stores the current map type to display
	public void setMapType(int mapType) {
		setIntPreference(Constants.PREF_MAP_TYPE, mapType);
	}
    
    //Retrieves the specified string preference (returns null if the value was not previously set)
    private String getStringPreference(String key) {
    	// Returns null when the key is absent, which callers check with TextUtils.isEmpty.
    	return PreferenceManager.getDefaultSharedPreferences(singleton).getString(key, null);
    }
    
    //Stores a string preference to the preferences file
    private void setStringPreference(String key, String value) {
    	SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(singleton);
    	
    	// Each setter commits its own edit, so changing several keys means several separate
    	// writes.
    	sharedPref.edit().putString(key, value).commit();
    }
    
    //Retrieves the specified integer preference
    private int getIntPreference(String key, int defValue) {
    	SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(singleton);
    	
    	return sharedPref.getInt(key, defValue);
    }
    
    //Stores an integer preference to the preferences file
    private void setIntPreference(String key, int value) {
    	SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(singleton);
    	
    	sharedPref.edit().putInt(key, value).commit();
    }
    
    //Retrieves the specified boolean preference
    private boolean getBooleanPreference(String key, boolean defValue) {
    	SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(singleton);
    	
    	return sharedPref.getBoolean(key, defValue);
    }
    
    //Stores a boolean preference to the preferences file
    private void setBooleanPreference(String key, boolean value) {
    	SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(singleton);
    	
    	sharedPref.edit().putBoolean(key, value).commit();
    }
}
