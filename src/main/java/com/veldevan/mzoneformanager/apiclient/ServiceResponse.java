/*
 * Carries one API call's outcome: an error code, the raw JSON text or an open stream, a time, and
 * whether it came from the cache. getResponse fills result as well. Each getResponse overload runs
 * a GET through a new RestClientService and parses the text with GsonHelper, into a Class or a
 * generic Type. A parse failure turns the error into PARSE_ERROR. getErrorMessage turns the error
 * into a string resource id for display.
 */
package com.veldevan.mzoneformanager.apiclient;

import android.util.Log;

import com.veldevan.mzoneformanager.R;
import com.veldevan.mzoneformanager.utils.GsonHelper;

import java.io.InputStream;
import java.io.Serializable;
import java.lang.reflect.Type;

import org.joda.time.DateTime;

public class ServiceResponse<T> implements Serializable {
	private static final long serialVersionUID = 1L;
	public ServiceError error;
	public String resultJson;
	public InputStream resultStream;
	/**
	 * For a cache hit this is the stored LastUpdated time; otherwise it is when the response
	 * arrived, or the call time for an early failure.
	 */
	public DateTime time; 
	public T result;
	public boolean isFromCache;
	
	public ServiceResponse(ServiceError error, String resultJson, InputStream resultStream, DateTime time, boolean isFromCache) {
		this.error = error;
		this.resultJson = resultJson;
		this.resultStream = resultStream;
		this.time = time;
		this.isFromCache = isFromCache;
	}
	
	public boolean isSuccess() {
		return (error == ServiceError.NO_ERROR);
	}
	
	/**
	 * Returns a resource id, not text. MISSING_CREDENTIALS_ERROR, NO_CACHED_DATA and NO_ERROR also
	 * fall to unknown_service_error.
	 */
	public int getErrorMessage() {
		int errorMessage = 0;
		
		switch (error) {
		case SERVER_CONNECTION_ERROR:
			errorMessage = R.string.server_connection_error;
			break;
		
		case AUTHENTICATION_ERROR:
			errorMessage = R.string.authentication_error;
			break;
			
		case PARSE_ERROR:
			errorMessage = R.string.parse_error;
			break;
			
		case NO_DATA:
			errorMessage = R.string.no_data_error;
			break;
		
		default:
			errorMessage = R.string.unknown_service_error;
			break;
		}
		
		return errorMessage;
	}
	
	public static <T> ServiceResponse getResponse(String requestUrl, ResponseMode responseMode, Class<T> classOfT) {
		RestClientService client = new RestClientService();
		ServiceResponse response = client.execute(requestUrl, responseMode);
		
		// Parsing is skipped on any error or missing text, leaving result null.
		if (response.isSuccess() && response.resultJson != null) {
			try {
				response.result = GsonHelper.create().fromJson(response.resultJson, classOfT);
			} catch (Exception ex) {
				Log.v("DEBUG", "Error when converting JSON to object: " + ex.getMessage());
				// Overrides the error even for a cache hit; isFromCache keeps its value.
				response.error = ServiceError.PARSE_ERROR;
			}
		}
		
		return response;
	}
	
	/**
	 * For generic targets such as lists, where a Class object cannot carry the element type.
	 */
	public static ServiceResponse getResponse(String requestUrl, ResponseMode responseMode, Type typeOfT) {
		RestClientService client = new RestClientService();
		ServiceResponse response = client.execute(requestUrl, responseMode);
		
		if (response.isSuccess() && response.resultJson != null) {
			try {
				response.result = GsonHelper.create().fromJson(response.resultJson, typeOfT);
			} catch (Exception ex) {
				Log.v("DEBUG", "Error when converting JSON to object: " + ex.getMessage());
				response.error = ServiceError.PARSE_ERROR;
			}
		}
		
		return response;
	}
}
