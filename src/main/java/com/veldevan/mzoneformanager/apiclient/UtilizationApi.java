/*
 * Builds request URLs for vehicle-group driving and utilization reports and passes them to
 * ServiceResponse.getResponse. Each of the four methods fills a three-slot path template with the
 * group UUID and the start and end dates rendered in Constants.API_DATE_FORMAT. It then requests
 * the response deserialized into its own entity class, passing the caller's response mode through
 * unchanged. The methods share only the constant templates, so they can be called in any order.
 */
package com.veldevan.mzoneformanager.apiclient;

import com.veldevan.mzoneformanager.Constants;
import com.veldevan.mzoneformanager.entities.DrivingSummary;
import com.veldevan.mzoneformanager.entities.OvertimeUtilization;
import com.veldevan.mzoneformanager.entities.TimeProfileUtilization;
import com.veldevan.mzoneformanager.entities.UtilizationSummary;

import java.text.MessageFormat;
import java.util.UUID;

import org.joda.time.DateTime;

public class UtilizationApi {

	/**
	 * Slots are {0} group UUID, {1} start date and {2} end date. MessageFormat treats a single
	 * quote in a pattern as quoting, so one added to any template here would stop the placeholders
	 * after it from being filled.
	 */
	private final String URL_DRIVING_SUMMARY = "vehiclegroups/{0}/drivingtotal/{1}/{2}.json";
	/**
	 * All three arguments are turned into strings first, so MessageFormat inserts them as they are
	 * instead of applying its own number or date formatting; a null group ID or date throws
	 * NullPointerException before any request is made.
	 */
	public ServiceResponse getDrivingSummary(ResponseMode responseMode, UUID vehicleGroupId, DateTime startDate, DateTime endDate) {
		// Format the URL
		String url = MessageFormat.format(URL_DRIVING_SUMMARY, 
				vehicleGroupId.toString(), 
				startDate.toString(Constants.API_DATE_FORMAT), 
				endDate.toString(Constants.API_DATE_FORMAT));
		// Make the request
		ServiceResponse response = ServiceResponse.getResponse(url, responseMode, DrivingSummary.class);
		// Return the response
		return response;
	}
	
	private final String URL_UTILIZATION_SUMMARY = "vehiclegroups/{0}/percentofutilization/{1}/{2}.json";
	public ServiceResponse getUtilizationSummary(ResponseMode responseMode, UUID vehicleGroupId, DateTime startDate, DateTime endDate) {
		// Format the URL
		String url = MessageFormat.format(URL_UTILIZATION_SUMMARY, 
				vehicleGroupId.toString(), 
				startDate.toString(Constants.API_DATE_FORMAT), 
				endDate.toString(Constants.API_DATE_FORMAT));
		// Make the request
		ServiceResponse response = ServiceResponse.getResponse(url, responseMode, UtilizationSummary.class);
		// Return the response
		return response;
	}
	
	private final String URL_TIME_PROFILE_UTILIZATION = "vehiclegroups/{0}/timeprofileutilization/{1}/{2}.json";
	public ServiceResponse getTimeProfileUtilization(ResponseMode responseMode, UUID vehicleGroupId, DateTime startDate, DateTime endDate) {
		// Format the URL
		String url = MessageFormat.format(URL_TIME_PROFILE_UTILIZATION, 
				vehicleGroupId.toString(), 
				startDate.toString(Constants.API_DATE_FORMAT), 
				endDate.toString(Constants.API_DATE_FORMAT));
		// Make the request
		ServiceResponse response = ServiceResponse.getResponse(url, responseMode, TimeProfileUtilization.class);
		// Return the response
		return response;
	}
	
	private final String URL_OVERTIME_UTILIZATION = "vehiclegroups/{0}/timeprofilesummary/{1}/{2}.json";
	/**
	 * Same flow as the methods above; only the timeprofilesummary path segment and the
	 * OvertimeUtilization result class differ.
	 */
	public ServiceResponse getOvertimeUtilization(ResponseMode responseMode, UUID vehicleGroupId, DateTime startDate, DateTime endDate) {
		// Format the URL
		String url = MessageFormat.format(URL_OVERTIME_UTILIZATION, 
				vehicleGroupId.toString(), 
				startDate.toString(Constants.API_DATE_FORMAT), 
				endDate.toString(Constants.API_DATE_FORMAT));
		// Make the request
		ServiceResponse response = ServiceResponse.getResponse(url, responseMode, OvertimeUtilization.class);
		// Return the response
		return response;
	}

}
