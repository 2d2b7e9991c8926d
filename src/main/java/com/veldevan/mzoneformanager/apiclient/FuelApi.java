/*
 * Builds request paths for one vehicle group's fuel figures over a date range and passes them to
 * ServiceResponse.getResponse, which returns cached or freshly fetched JSON parsed into an entity.
 * The summary call parses into FuelSummary. The volume, consumption and cost calls also put the
 * grouping period into the path and parse into FuelHistory. Each method returns the
 * ServiceResponse as it is, so callers check its error, result and isFromCache themselves.
 */
package com.veldevan.mzoneformanager.apiclient;

import com.veldevan.mzoneformanager.Constants;
import com.veldevan.mzoneformanager.entities.FuelHistory;
import com.veldevan.mzoneformanager.entities.FuelSummary;

import java.text.MessageFormat;
import java.util.UUID;

import org.joda.time.DateTime;

public class FuelApi {
	private final String URL_FUELSUMMARY = "vehiclegroups/{0}/fuelsummary/{1}/{2}.json";
	/**
	 * {3} is the grouping period, passed as the fourth format argument, so it sits before the
	 * dates in the path. For example, byweek gives
	 * "vehiclegroups/<id>/fuelvolume/byweek/<start>/<end>.json".
	 */
	private final String URL_FUELVOLUME = "vehiclegroups/{0}/fuelvolume/{3}/{1}/{2}.json";
	private final String URL_FUELCONSUMPTION = "vehiclegroups/{0}/fuelconsumption/{3}/{1}/{2}.json";
	private final String URL_FUELCOST = "vehiclegroups/{0}/fuelcost/{3}/{1}/{2}.json";

	/**
	 * The arguments are all passed as strings, so MessageFormat inserts them as they are and
	 * applies no locale number formatting.
	 */
	public ServiceResponse getFuelSummary(ResponseMode responseMode, UUID vehicleGroupId, DateTime startDate, DateTime endDate) {
		// API_DATE_FORMAT gives 8 date digits, a literal T, then 6 time digits,
		// with no separators or zone.
		String requestUrl = MessageFormat.format(URL_FUELSUMMARY, 
				vehicleGroupId.toString(), 
				startDate.toString(Constants.API_DATE_FORMAT), 
				endDate.toString(Constants.API_DATE_FORMAT));

		// The GET runs through a new RestClientService; with AUTO a stored copy for the same
		// server, user and path is returned without a network call.
		return ServiceResponse.getResponse(requestUrl, responseMode, FuelSummary.class);
	}

	public ServiceResponse getFuelVolume(ResponseMode responseMode, UUID vehicleGroupId, DateTime startDate, DateTime endDate, GroupByPeriod groupBy) {
		// groupBy.toString() is the constant's name (byday, byweek or bymonth), which becomes the
		// path segment.
		String requestUrl = MessageFormat.format(URL_FUELVOLUME, 
				vehicleGroupId.toString(), 
				startDate.toString(Constants.API_DATE_FORMAT), 
				endDate.toString(Constants.API_DATE_FORMAT), 
				groupBy.toString());

		return ServiceResponse.getResponse(requestUrl, responseMode, FuelHistory.class);
	}

	public ServiceResponse getFuelConsumption(ResponseMode responseMode, UUID vehicleGroupId, DateTime startDate, DateTime endDate, GroupByPeriod groupBy) {
		String requestUrl = MessageFormat.format(URL_FUELCONSUMPTION, 
				vehicleGroupId.toString(), 
				startDate.toString(Constants.API_DATE_FORMAT), 
				endDate.toString(Constants.API_DATE_FORMAT), 
				groupBy.toString());

		return ServiceResponse.getResponse(requestUrl, responseMode, FuelHistory.class);
	}

	public ServiceResponse getFuelCost(ResponseMode responseMode, UUID vehicleGroupId, DateTime startDate, DateTime endDate, GroupByPeriod groupBy) {
		String requestUrl = MessageFormat.format(URL_FUELCOST, 
				vehicleGroupId.toString(), 
				startDate.toString(Constants.API_DATE_FORMAT), 
				endDate.toString(Constants.API_DATE_FORMAT), 
				groupBy.toString());

		return ServiceResponse.getResponse(requestUrl, responseMode, FuelHistory.class);
	}
}
