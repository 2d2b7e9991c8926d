package com.veldevan.mzoneformanager.apiclient;

import com.veldevan.mzoneformanager.entities.User;
import com.veldevan.mzoneformanager.entities.UserSettings;

import java.text.MessageFormat;
import java.util.UUID;

/**
 * Both requests use FORCE_REFRESH, so neither answer comes from the cached responses. A UUID is
 * not a Number, so MessageFormat inserts its plain toString text.
 */
public class UserApi {

	/**
	 * URL requesting information on the currently logged in user
	 */
	private final String URL_USERS_SELF = "users/self.json";
	
	/**
	 * Get information on the currently logged in user
	 * @return
	 */
	public ServiceResponse getUser() {
		// Make the request
		ServiceResponse response = ServiceResponse.getResponse(URL_USERS_SELF, ResponseMode.FORCE_REFRESH, User.class);
		// Return the response
		return response;
	}

	/**
	 * URL requesting user settings
	 */
	private final String URL_USERS_SETTINGS = "users/{0}.json";
	
	/**
	 * Get the user settings based on the specified user's UUID
	 * @param id The user's UUID
	 * @return
	 */
	public ServiceResponse getUserSettings(UUID id) {
		// Format the URL
		String url = MessageFormat.format(URL_USERS_SETTINGS, id);
		// Make the request
		ServiceResponse response = ServiceResponse.getResponse(url, ResponseMode.FORCE_REFRESH, UserSettings.class);
		// Return the response
		return response;
	}
	
}
