/*
 * HTTP verbs that RestClientService sends; PUT and DELETE travel as POST with an override header.
 */
package com.veldevan.mzoneformanager.apiclient;

public enum RequestMethod {
	GET,
	POST,
	PUT,
	DELETE
}
