/*
 * Holds app-wide constant values used by other classes. These cover cache lifetimes, the pieces of
 * the server address, date patterns, the log tag and preference file name, intent extra keys,
 * custom broadcast actions and shared-preference keys. Each field is a static final primitive or
 * String with a constant value, so Java inlines it into the classes that use it, and a change
 * takes effect only after those classes are recompiled.
 */
package com.veldevan.mzoneformanager;

public class Constants {
	/**
	 * The three lifetimes use different units, as their names say: minutes for locations, hours
	 * for trips and for reports.
	 */
	public static final int LOCATIONS_EXPIRE_AFTER_MINUTES = 10;
	public static final int TRIPS_EXPIRE_AFTER_HOURS = 1;
	public static final int REPORT_EXPIRES_AFTER_HOURS = 6;
	
	/**
	 * Default host name, used when no server preference has been chosen.
	 */
	public static final String DEFAULT_MZONE_SERVER = "server.example";
	public static final String SERVICE_URL_PREFIX = "https://";
	public static final String SERVICE_API_URL = "/api/v2/";
	/**
	 * Dot-separated date pattern for dates shown or kept as preferences.
	 */
	public static final String DATE_PREFERENCE_FORMAT = "YYYY.MM.dd";
	/**
	 * Request pattern: four-digit year, two-digit month and day with no separators, a literal T,
	 * then 24-hour hour, minute and second; it has no zone offset, so the text alone does not fix
	 * an instant.
	 */
	public static final String API_DATE_FORMAT = "yyyyMMdd'T'HHmmss";
	
	public static final String LOG_TAG = "MZoneForManager";
	/**
	 * Name of a dedicated preference file; FavouriteReportsFragment below reads the default shared
	 * preferences instead.
	 */
	public final static String SHARED_PREFERENCES_NAME = "MZoneForManagerPreferences";
	
	/**
	 * Intent extra keys. EXTRA_MAP_TYPE and EXTRA_FAVOURITE_REPORT_ID have the same text as
	 * PREF_MAP_TYPE and PREF_FAVOURITE_REPORT_ID, but extras and preferences are separate key
	 * spaces, so the two sets do not overlap.
	 */
	public final static String EXTRA_MAP_TYPE = "MapType";
	public final static String EXTRA_CLEAR_MAP = "ClearMap";
	public final static String EXTRA_TRIP = "Trip";
	public final static String EXTRA_TRIP_POSITIONS = "TripPositions";
	public final static String EXTRA_TRIP_EXCEPTIONS = "TripExceptions";
	public final static String EXTRA_FAVOURITE_REPORT_ID = "FavouriteReportId";
	public final static String EXTRA_PARAMETERS_CHANGED = "ParametersChanged";
	
	/**
	 * Custom broadcast actions, prefixed with the package name so they stay distinct from other
	 * apps' actions; FavouriteReportsFragment registers receivers for REMOVE_REPORT,
	 * REORDER_REPORTS, REPORT_START_DRAG and REPORT_END_DRAG.
	 */
	public final static String INTENT_PLOT_TRIP = "com.veldevan.mzoneformanager.intent.PLOT_TRIP";
	public final static String INTENT_UPDATE_REPORT = "com.veldevan.mzoneformanager.intent.UPDATE_REPORT";
	public final static String INTENT_REMOVE_REPORT = "com.veldevan.mzoneformanager.intent.REMOVE_REPORT";
	public final static String INTENT_REPORT_START_DRAG = "com.veldevan.mzoneformanager.intent.REPORT_START_DRAG";
	public final static String INTENT_REPORT_END_DRAG = "com.veldevan.mzoneformanager.intent.REPORT_END_DRAG";
	public final static String INTENT_REORDER_REPORTS = "com.veldevan.mzoneformanager.intent.REORDER_REPORTS";
	public final static String INTENT_CHANGE_MAP_TYPE = "com.veldevan.mzoneformanager.intent.CHANGE_MAP_TYPE";
	
	/**
	 * Preference keys; renaming one leaves values saved under the old key unread on existing
	 * installs.
	 */
	public final static String PREF_SERVER = "Server";
	public static final String PREF_USER_ID = "UserId";
	public static final String PREF_PREVIOUS_USERNAME = "PreviousUsername";
	public final static String PREF_USERNAME = "Username";
	public static final String PREF_PASSWORD = "Password";
	public final static String PREF_USER_LOGGED_IN = "UserLoggedIn";
	public final static String PREF_LOGOUT_USER = "LogoutUser";
	public final static String PREF_CLEAR_CACHE = "ClearCache";
	public final static String PREF_USER_DESCRIPTION = "UserDescription";
	public final static String PREF_VEHICLE_GROUP_ID = "VehicleGroupId";
	public final static String PREF_VEHICLE_GROUP_DESCRIPTION = "VehicleGroupDescription";
	public final static String PREF_REPORT_DATE_RANGE = "ReportDateRange";
	public final static String PREF_REPORT_CUSTOM_START_DATE = "ReportCustomStartDate";
	public final static String PREF_REPORT_CUSTOM_END_DATE = "ReportCustomEndDate";
	public final static String PREF_FLUID_MEASUREMENT_UNIT = "FluidMeasurementUnit";
	public final static String PREF_DISTANCE_MEASUREMENT_UNIT = "DistanceMeasurementUnit";
	public final static String PREF_CURRENCY = "Currency";
	public final static String PREF_REFRESH_USER_SETTINGS = "RefreshUserSettings";
	/**
	 * Per-colour visibility switches for vehicles on the map; the counts below are kept per colour
	 * in the same way.
	 */
	public final static String PREF_MAP_SHOW_RED_VEHICLES = "MapShowRedVehicles";
	public final static String PREF_MAP_SHOW_AMBER_VEHICLES = "MapShowAmberVehicles";
	public final static String PREF_MAP_SHOW_GREEN_VEHICLES = "MapShowGreenVehicles";
	public final static String PREF_MAP_SHOW_GRAY_VEHICLES = "MapShowGrayVehicles";
	public final static String PREF_HIDE_MARKER_DEFINITIONS = "HideMarkerDefinitions";
	public final static String PREF_MAP_TYPE = "MapType";
	public final static String PREF_MAP_RED_VEHICLE_COUNT = "MapRedVehicleCount";
	public final static String PREF_MAP_AMBER_VEHICLE_COUNT = "MapAmberVehicleCount";
	public final static String PREF_MAP_GREEN_VEHICLE_COUNT = "MapGreenVehicleCount";
	public final static String PREF_MAP_GRAY_VEHICLE_COUNT = "MapGrayVehicleCount";
	public final static String PREF_IS_NEW_MAP_CREATED = "IsNewMapCreated";
	/**
	 * FavouriteReportsFragment.onResume reads this key and then resets it to 0, so a stored id
	 * triggers one reload of that favourite only.
	 */
	public final static String PREF_FAVOURITE_REPORT_ID = "FavouriteReportId";
	public final static String PREF_FAVOURITE_REPORT_TITLE = "FavouriteReportTitle";
	public final static String PREF_FAVOURITE_REPORT_TYPE = "FavouriteReportType";
	public final static String PREF_FAVOURITE_REPORT_DATE_RANGE = "FavouriteReportDateRange";
	public final static String PREF_FAVOURITE_REPORT_CUSTOM_START_DATE = "FavouriteReportCustomStartDate";
	public final static String PREF_FAVOURITE_REPORT_CUSTOM_END_DATE = "FavouriteReportCustomEndDate";
	public final static String PREF_FAVOURITE_VEHICLE_GROUP_ID = "FavouriteVehicleGroupId";
	public final static String PREF_FAVOURITE_VEHICLE_GROUP_DESCRIPTION = "FavouriteVehicleGroupDescription";
	public static final String PREF_LAST_LOGIN_DATE = "LastLoginDate";
	public static final String PREF_APP_VERSION = "AppVersion";
}
