package com.veldevan.mzoneformanager.apiclient;

public enum ResponseMode {
	/**
	 * AUTO reads the cache first and asks the server only on a miss.
	 */
	AUTO,
	FORCE_REFRESH,	// Always get/download data from the API source. Do not use cache, but save the response for later use
	CACHE_ONLY,		// Only return saved data. Do not use API source
}
