package com.veldevan.mzoneformanager.apiclient;

import com.google.gson.reflect.TypeToken;
import com.veldevan.mzoneformanager.entities.EntityList;
import com.veldevan.mzoneformanager.entities.TripException;

import java.lang.reflect.Type;
import java.text.MessageFormat;

public class TripsApi {

	/**
	 * MessageFormat would format a long with grouping, e.g. 1234567 as "1,234,567" in many
	 * locales, so the trip ID is passed as a String to keep the path intact.
	 */
	private final String URL_POSITIONS = "trips/{0}/positions.json";
	/**
	 * Each position is read as a float array inside the entity list.
	 */
	public ServiceResponse getPositions(long tripId) {
		// Create a type specifier for a GPS EntityList response
		Type type = new TypeToken<EntityList<float[]>>(){}.getType();
		// Format the URL
		String url = MessageFormat.format(URL_POSITIONS, String.valueOf(tripId));
		// Make the request
		ServiceResponse response = ServiceResponse.getResponse(url, ResponseMode.AUTO, type);
		// Return the response
		return response;
	}
	
	private final String URL_EXCEPTIONS = "trips/{0}/exceptions.json";
	public ServiceResponse getExceptions(long tripId) {
		// Create a type specifier for a TripException EntityList response
		Type type = new TypeToken<EntityList<TripException>>(){}.getType();
		// Format the URL
		String url = MessageFormat.format(URL_EXCEPTIONS, String.valueOf(tripId));
		// Make the request
		ServiceResponse response = ServiceResponse.getResponse(url, ResponseMode.AUTO, type);
		// Return the response
		return response;
	}

}
