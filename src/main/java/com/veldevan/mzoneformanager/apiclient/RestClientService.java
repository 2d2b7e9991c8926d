/*
 * Sends authenticated API requests and keeps GET text responses in ApiResponseTable, keyed by
 * server, username and request path. execute resolves the credentials and checks the cache unless
 * told to refresh. It stops at a cache miss in CACHE_ONLY mode, otherwise builds the full URL and
 * calls executeRequest. executeRequest fills the responseJson, responseStream and error fields,
 * which execute then saves and wraps in a ServiceResponse. PreemptiveAuth attaches basic
 * credentials to the first request, so no challenge round trip is needed.
 */
package com.veldevan.mzoneformanager.apiclient;

import android.text.TextUtils;
import android.util.Log;

import com.veldevan.mzoneformanager.Constants;
import com.veldevan.mzoneformanager.MyApplication;
import com.veldevan.mzoneformanager.dal.ApiResponseTable;
import com.veldevan.mzoneformanager.entities.ApiResponse;


import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.UnsupportedCharsetException;
import java.util.Locale;

import javax.net.ssl.SSLException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScheme;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.AuthState;
import org.apache.http.auth.Credentials;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.joda.time.DateTime;

/**
 * Per-call state lives in fields, so one instance must not run two calls at once. The callers
 * create a new instance for each call.
 */
public class RestClientService {
	/**
	 * Milliseconds, used for both the connect timeout and the socket read timeout.
	 */
	private static final int TIMEOUT = 30000;	//30 sec
	/**
	 * When false, the GET branch leaves the body as an open stream in responseStream and sets no
	 * responseJson.
	 */
	private boolean resultAsString;
	private String server;
	private String username;
	private String password;
	/**
	 * Null on a new instance until execute sets it to NO_ERROR; executeRequest reads it at its
	 * end, so it must only run through execute.
	 */
	private ServiceError error;
	private String responseJson;
	private InputStream responseStream;

	public ServiceResponse execute(String requestUrl, ResponseMode responseMode) {
		return execute(requestUrl, responseMode, RequestMethod.GET, null, true);
	}

	public ServiceResponse execute(String requestUrl, ResponseMode responseMode, RequestMethod requestMethod, String requestText) {
		return execute(requestUrl, responseMode, requestMethod, requestText, true);
	}

	public ServiceResponse execute(String requestUrl, ResponseMode responseMode, RequestMethod requestMethod, String requestText, boolean resultAsString) {
		this.resultAsString = resultAsString;

		MyApplication app = MyApplication.getInstance();
		// A non-empty temporary value overrides the stored one, separately for server, username
		// and password.
		server = !TextUtils.isEmpty(app.tempServer) ? app.tempServer : app.getServer();
		username = !TextUtils.isEmpty(app.tempUsername) ? app.tempUsername : app.getUsername();
		password = !TextUtils.isEmpty(app.tempPassword) ? app.tempPassword : app.getPassword();
		DateTime timestamp = DateTime.now();

		// Checked before any cache or network access; the response carries the call time.
		if (TextUtils.isEmpty(server) || TextUtils.isEmpty(username) || TextUtils.isEmpty(password))
			return new ServiceResponse(ServiceError.MISSING_CREDENTIALS_ERROR, null, null, timestamp, false);

		// Reset here because a cache hit below returns this value.
		error = ServiceError.NO_ERROR;

		// Check if response data is in the cache first
		if (responseMode != ResponseMode.FORCE_REFRESH) {
			// Both AUTO and CACHE_ONLY look here first. The key holds no request method, so any
			// method whose path has a stored entry gets it back.
			ApiResponseTable cache = new ApiResponseTable(app);
			ApiResponse itemData = new ApiResponse();
			itemData.Server = server;
			itemData.Username = username;
			itemData.Request = requestUrl;
			itemData = cache.getApiResponse(itemData);
			cache.dispose();

			// A hit returns the stored text with its LastUpdated time, no stream, and isFromCache
			// true.
			if (itemData != null) {
				return new ServiceResponse(error, itemData.Data, null, itemData.LastUpdated, true);
			}
		}

		// Reached only on a cache miss; CACHE_ONLY never touches the network.
		if (responseMode == ResponseMode.CACHE_ONLY)
			return new ServiceResponse(ServiceError.NO_CACHED_DATA, null, null, DateTime.now(), false);

		// Sending API request to the server
		String url = Constants.SERVICE_URL_PREFIX + server + Constants.SERVICE_API_URL + requestUrl;
		Log.v("DEBUG", url);

		try {
			// The default branch sends nothing, leaving both results null with NO_ERROR.
			switch (requestMethod) {
			case GET:
				HttpGet getRequest = new HttpGet(url);
				executeRequest(getRequest);
				break;

			case POST:
				HttpPost postRequest = new HttpPost(url);
				postRequest.addHeader("Content-Type", "application/json");
				// A null body sends the POST with no entity.
				if (requestText != null)
					postRequest.setEntity(new StringEntity(requestText, "UTF-8"));
				executeRequest(postRequest);
				break;

			case PUT:
				// PUT is sent as POST with a method override header
				HttpPost putRequest = new HttpPost(url);
	            putRequest.addHeader("Content-Type", "application/json");
	            putRequest.addHeader("X-HTTP-Method-Override", "PUT");

	            if (requestText != null)
					putRequest.setEntity(new StringEntity(requestText, "UTF-8"));
	            executeRequest(putRequest);
	            
	            break;

			case DELETE:
				// DELETE is sent as POST with a method override header
				HttpPost deleteRequest = new HttpPost(url);
	            // No body and no content type are set for DELETE.
	            deleteRequest.addHeader("X-HTTP-Method-Override", "DELETE");
				executeRequest(deleteRequest);
				break;

			default:
				break;
			}
		} catch (UnsupportedCharsetException ex) {
			error = ServiceError.UNKNOWN_SERVICE_ERROR;
			Log.w(Constants.LOG_TAG, "UnsupportedCharsetException at RestClientService.execute(): " + ex.getMessage());
		}
		
		Log.v("DEBUG", "Response: " + responseJson);
		
		// Taken after the request finishes; it is both the cache timestamp and the response time.
		DateTime responseTime = DateTime.now();
		
		// Save response to cache for later use. Only save on GET request
		if (error.equals(ServiceError.NO_ERROR) && responseJson != null && requestMethod == RequestMethod.GET) {
			// Only error-free GET text is stored. Stream results have a null responseJson, and a
			// "null" body has already become NO_DATA, so neither is saved.
			ApiResponseTable cache = new ApiResponseTable(app);
			ApiResponse itemData = new ApiResponse();
			itemData.Server = server;
			itemData.Username = username;
			itemData.Request = requestUrl;
			itemData.Data = responseJson;
			itemData.LastUpdated = responseTime;
			cache.saveApiResponse(itemData);
			cache.dispose();
		}

		// On failure the text and stream may both be null; isFromCache is false on this path.
		return new ServiceResponse(error, responseJson, responseStream, responseTime, false);
	}

	/**
	 * Each call builds its own client with http and https schemes, the timeouts and a
	 * single-connection manager, so no connection is shared between calls.
	 */
	private void executeRequest(HttpUriRequest request) {
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

		HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT);
		ClientConnectionManager cm = new SingleClientConnManager(httpParams, schemeRegistry);

		DefaultHttpClient httpclient = new DefaultHttpClient(cm, httpParams);

		try {
			// The scope is the configured server host, and PreemptiveAuth looks up credentials by
			// the URL's host name, so the two must match for the lookup to find them.
			httpclient.getCredentialsProvider().setCredentials(
					new AuthScope(server, AuthScope.ANY_PORT, AuthScope.ANY_REALM, "basic"),
					new UsernamePasswordCredentials(username, password));

			BasicHttpContext localcontext = new BasicHttpContext();
			BasicScheme basicAuth = new BasicScheme();
			// PreemptiveAuth reads the Basic scheme back from the context under this key.
			localcontext.setAttribute("preemptive-auth", basicAuth);
			// Index 0 puts this interceptor ahead of the others, so credentials are set before the
			// request goes out.
			httpclient.addRequestInterceptor(new PreemptiveAuth(), 0);

			ResponseHandler<String> responseHandler = new BasicResponseHandler();
			// HttpPost reports POST even when an override header says PUT or DELETE, so those
			// requests take the POST branch, with its status check and text read.
			String method = request.getMethod().toUpperCase(Locale.ENGLISH);

			if (method.equals("GET") || method.equals("DELETE")) {
				Log.v("DEBUG", "Calling the API...");
				if (resultAsString) {
					// BasicResponseHandler throws HttpResponseException for statuses of 300 and
					// above. The stream path does not check the status.
					responseJson = httpclient.execute(request, responseHandler, localcontext);
				} else {
                    HttpResponse response = httpclient.execute(request, localcontext);
                    HttpEntity entity = response.getEntity();
                    // A response with no entity leaves responseStream null while error stays
                    // NO_ERROR.
                    if (entity != null)
                    	responseStream = response.getEntity().getContent();
				}

				Log.v("DEBUG", "Got response!");
			} else if (method.equals("POST") || method.equals("PUT")) {
				Log.v("DEBUG", "Calling the API...");

				HttpResponse response = httpclient.execute(request, localcontext);
				
				Log.v("DEBUG", "Got response!");
				// statuses of 300 and above fail as they do for GET
				if (response.getStatusLine().getStatusCode() >= 300)
					throw new HttpResponseException(response.getStatusLine().getStatusCode(), response.getStatusLine().getReasonPhrase());
				
				HttpEntity entity = response.getEntity();
				if (entity != null) {
					responseStream = entity.getContent();
					// The body is read fully into text; convertStreamToString closes the stream,
					// and it is closed again on the next line.
					responseJson = convertStreamToString(responseStream);
					responseStream.close();
				}
			}
		} catch (HttpResponseException ex) {
			httpclient.getConnectionManager().shutdown();

			// Both paths build the message from the reason phrase. A 401 with "Unauthorized"
			// becomes AUTHENTICATION_ERROR, while a 500 or any other phrase becomes
			// UNKNOWN_SERVICE_ERROR.
			if (ex.getMessage().equals("Unauthorized"))
				error = ServiceError.AUTHENTICATION_ERROR;
			else
				error = ServiceError.UNKNOWN_SERVICE_ERROR;

			Log.w(Constants.LOG_TAG, "HttpResponseException at RestClientService.executeRequest(): " + ex.getMessage());
		} catch (SSLException ex) {
			httpclient.getConnectionManager().shutdown();
			error = ServiceError.SERVER_CONNECTION_ERROR;
	        Log.w(Constants.LOG_TAG, "SSLException at RestClientService.executeRequest(): " + ex.getMessage());
		} catch (Exception ex) {
			// Covers timeouts and unknown hosts. It also covers PreemptiveAuth's HttpException,
			// which DefaultHttpClient rethrows as ClientProtocolException.
			httpclient.getConnectionManager().shutdown();
			error = ServiceError.SERVER_CONNECTION_ERROR;
			Log.w(Constants.LOG_TAG, "Exception at RestClientService.executeRequest(): " + ex.getMessage());
		}

		// This runs on success too, in addition to the shutdowns in each catch. A stream result is not read yet, so
		// its connection stays up for the caller.
		if (resultAsString)
			httpclient.getConnectionManager().shutdown();

		// A body that is the literal JSON null becomes NO_DATA, but only when no earlier error was
		// set.
		if (error.equals(ServiceError.NO_ERROR)) {
			if ("null".equals(responseJson)) {
				error = ServiceError.NO_DATA;
				Log.w(Constants.LOG_TAG, "No data returned from API");
			}
		}
	}

	/**
	 * Runs before every request. If the target AuthState has no scheme yet, it installs the Basic
	 * scheme and credentials for the target host, so the Authorization header goes out on the
	 * first try.
	 */
	static class PreemptiveAuth implements HttpRequestInterceptor {
		public void process(HttpRequest request, HttpContext context) throws HttpException, IOException {
			// Get the AuthState
			AuthState authState = (AuthState) context.getAttribute("http.auth.target-scope");

			// If no auth scheme available yet, try to initialize it
			// preemptively
			if (authState.getAuthScheme() == null) {
				AuthScheme authScheme = (AuthScheme) context.getAttribute("preemptive-auth");
				CredentialsProvider credsProvider = (CredentialsProvider) context.getAttribute("http.auth.credentials-provider");
				HttpHost targetHost = (HttpHost) context.getAttribute("http.target_host");
				// Without the "preemptive-auth" context attribute, the request passes through
				// unchanged.
				if (authScheme != null) {
					Credentials creds = credsProvider.getCredentials(new AuthScope(targetHost.getHostName(), AuthScope.ANY_PORT,
							AuthScope.ANY_REALM, "basic"));
					if (creds == null) {
						// Aborts the request; executeRequest reports it as
						// SERVER_CONNECTION_ERROR.
						throw new HttpException("No credentials for preemptive authentication");
					}

					authState.setAuthScheme(authScheme);
					authState.setCredentials(creds);
				}
			}
		}
	}

	/**
	 * Joins lines with no separator, so line breaks vanish; "{\n\"a\":1\n}" becomes "{\"a\":1}".
	 * On a read failure it sets PARSE_ERROR and returns the text read so far.
	 */
	private String convertStreamToString(InputStream is) {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();

		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
			is.close();
		} catch (IOException ex) {
			error = ServiceError.PARSE_ERROR;
		}

		return sb.toString();
	}

}
