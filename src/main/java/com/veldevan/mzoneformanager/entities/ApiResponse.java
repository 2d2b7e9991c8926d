/*
 * Holds one server reply: server, update time, user, the request and its raw data text.
 */
package com.veldevan.mzoneformanager.entities;

import org.joda.time.DateTime;

public class ApiResponse {

	public String Server;
	public DateTime LastUpdated;
	public String Username;
	public String Request;
	public String Data;
}
