package com.veldevan.mzoneformanager.apiclient;

import android.graphics.Bitmap;

import com.google.gson.reflect.TypeToken;
import com.veldevan.mzoneformanager.entities.EntityList;
import com.veldevan.mzoneformanager.entities.Trip;
import com.veldevan.mzoneformanager.entities.UnitLocation;
import com.veldevan.mzoneformanager.entities.VehicleGroup;

import java.io.File;
import java.lang.reflect.Type;
import java.text.MessageFormat;
import java.util.UUID;

public class VehicleApi {
	
	private final String URL_VEHICLEGROUPS = "vehiclegroups.json";
	/**
	 * Vehicle groups always use FORCE_REFRESH, whatever the caller wants.
	 */
	public ServiceResponse getVehicleGroups() {
		// Create a type specifier for a VehicleGroup entity list response
		Type type = new TypeToken<EntityList<VehicleGroup>>(){}.getType();
		// Make the request
		ServiceResponse response = ServiceResponse.getResponse(URL_VEHICLEGROUPS, ResponseMode.FORCE_REFRESH, type);
		// Return the response
		return response;
	}
	
	private final String URL_LASTKNOWNLOCATIONS = "vehiclegroups/{0}/lastknownpositions.json";
	public ServiceResponse getLastKnownPositions(ResponseMode responseMode, UUID vehicleGroupId) {
		// Create a type specifier for a UnitLocation entity list response
		Type type = new TypeToken<EntityList<UnitLocation>>(){}.getType();
		// Format the URL
		String url = MessageFormat.format(URL_LASTKNOWNLOCATIONS, vehicleGroupId.toString());
		// Make the request
		ServiceResponse response = ServiceResponse.getResponse(url, responseMode, type);
		// Return the response
		return response;
	}
	
	/**
	 * The ps=20 query parameter is part of the template, so every trips request sends it.
	 */
	private final String URL_TRIPS = "vehicles/{0}/trips.json?ps=20";
	public ServiceResponse getTrips(UUID vehicleId, ResponseMode responseMode) {
		// Create a type specifier for a Trip entity list response
		Type type = new TypeToken<EntityList<Trip>>(){}.getType();
		// Format the URL
		String url = MessageFormat.format(URL_TRIPS, vehicleId.toString());
		// Make the request
		ServiceResponse response = ServiceResponse.getResponse(url, responseMode, type);
		// Return the response
		return response;
	}
	
	private final String URL_POLL = "vehicles/{0}/poll.json";
	/**
	 * String.valueOf turns a null ID into the text "null" instead of throwing, unlike the toString
	 * calls elsewhere.
	 */
	public ServiceResponse pollVehicle(UUID vehicleId) {
		// Format the URL
		String url = MessageFormat.format(URL_POLL, String.valueOf(vehicleId));
		// Make the request
		RestClientService clientService = new RestClientService();
		// The poll is a POST sent straight through RestClientService with a null body argument,
		// not through ServiceResponse.getResponse.
		ServiceResponse response = clientService.execute(url, ResponseMode.FORCE_REFRESH, RequestMethod.POST, null);
		// Return the response
		return response;
	}
	
	/**
	 * Icons are PNG files, not JSON, and are fetched through ImageLoader instead of the response
	 * cache.
	 */
	private final String URL_ICON = "vehicles/{0}_32x32.png";
	public Bitmap getIcon(File cacheDir, UUID vehicleId) {
		// Same as passing cacheOnly as false.
		return getIcon(cacheDir, vehicleId, false);
	}
	public Bitmap getIcon(File cacheDir, UUID vehicleId, boolean cacheOnly) {
		// Format the URL
		String url = MessageFormat.format(URL_ICON, vehicleId.toString());
		// Load the icon bitmap through the image loader
		ImageLoader imageLoader = new ImageLoader();
		Bitmap bitmap = imageLoader.getBitmap(cacheDir, url, cacheOnly);
		// Return the bitmap
		return bitmap;
	}

}
