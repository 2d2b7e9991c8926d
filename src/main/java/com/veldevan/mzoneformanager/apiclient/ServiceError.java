/*
 * Outcome codes a ServiceResponse carries; only NO_ERROR counts as success.
 */
package com.veldevan.mzoneformanager.apiclient;

public enum ServiceError {
	NO_ERROR,
	MISSING_CREDENTIALS_ERROR,
	SERVER_CONNECTION_ERROR,
	AUTHENTICATION_ERROR,
	PARSE_ERROR,
	NO_DATA,
	NO_CACHED_DATA,
	UNKNOWN_SERVICE_ERROR
}
