/*
 * Calls UtilizationApi.getDrivingSummary directly for one group and a fixed ten-day range, telling
 * cached answers from fresh ones by counting the server's requests. The cache row for that call is
 * then looked up in ApiResponseTable by server, username and request path, aged, and saved back
 * before a DrivingSummaryReport for the same range is shown.
 */
package com.veldevan.mzoneformanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.veldevan.mzoneformanager.apiclient.ResponseMode;
import com.veldevan.mzoneformanager.apiclient.ServiceError;
import com.veldevan.mzoneformanager.apiclient.ServiceResponse;
import com.veldevan.mzoneformanager.apiclient.UtilizationApi;
import com.veldevan.mzoneformanager.dal.ApiResponseTable;
import com.veldevan.mzoneformanager.entities.ApiResponse;
import com.veldevan.mzoneformanager.entities.DrivingSummary;
import com.veldevan.mzoneformanager.reports.DrivingSummaryReport;

import java.util.UUID;

import org.joda.time.DateTime;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

/** The response cache's rules (ResponseMode) and the six-hour refresh of reports. */
public class ResponseCacheTest extends AppTestBase {
	private static final UUID G1 = UUID.fromString("aaaaaaaa-0000-4000-8000-000000000001");
	/**
	 * Fixed once per class load; END is the last second of the tenth day, and PATH formats both
	 * with API_DATE_FORMAT so it matches the Request the cache stores.
	 */
	private static final DateTime START = DateTime.now().withTimeAtStartOfDay();
	private static final DateTime END = START.plusDays(10).minusSeconds(1);
	private static final String PATH = "vehiclegroups/" + G1 + "/drivingtotal/" + START.toString(Constants.API_DATE_FORMAT) + "/"
			+ END.toString(Constants.API_DATE_FORMAT) + ".json";

	private final UtilizationApi api = new UtilizationApi();

	@Before
	public void signedIn() {
		signIn(PASSWORD);
		server.clearRequests();
	}

	@Test
	public void eachModeUsesTheCacheOfThisServerAndUserAsItSays() {
		// With nothing cached, CACHE_ONLY returns NO_CACHED_DATA and sends no request.
		assertEquals(ServiceError.NO_CACHED_DATA, drivingSummary(ResponseMode.CACHE_ONLY).error);
		assertEquals(0, server.requests().size());

		// AUTO asks the server once, then answers from the cache: one request for two calls.
		assertFalse(drivingSummary(ResponseMode.AUTO).isFromCache);
		ServiceResponse cached = drivingSummary(ResponseMode.AUTO);
		assertTrue(cached.isFromCache);
		assertEquals(6200f, ((DrivingSummary)cached.result).TotalDistance, 0);
		assertEquals(1, server.requests().size());

		assertFalse(drivingSummary(ResponseMode.FORCE_REFRESH).isFromCache);
		assertEquals(2, server.requests().size());

		// another user of the same server does not get this user's answers
		MyApplication.getInstance().tempUsername = "someone";
		// The third request shows the cache was passed over and the server asked under the other
		// name.
		assertEquals(ServiceError.AUTHENTICATION_ERROR, drivingSummary(ResponseMode.AUTO).error);
		assertEquals(3, server.requests().size());
	}

	@Test
	public void aReportCachedOverSixHoursAgoRefreshesItself() {
		drivingSummary(ResponseMode.AUTO);
		ApiResponseTable table = new ApiResponseTable(MyApplication.getInstance());
		ApiResponse cached = new ApiResponse();
		cached.Server = "localhost";
		cached.Username = USER;
		cached.Request = PATH;
		// getApiResponse fills the row matching server, username and request; dating it seven
		// hours back puts it past the six-hour limit.
		cached = table.getApiResponse(cached);
		cached.LastUpdated = DateTime.now().minusHours(7);
		table.saveApiResponse(cached);
		table.dispose();
		server.clearRequests();

		MyApplication app = MyApplication.getInstance();
		// The custom range repeats START and END, so the report's request path is PATH.
		app.setReportDateRange(ReportParameters.ReportDateRange.CUSTOM);
		app.setReportCustomStartDate(START);
		app.setReportCustomEndDate(END);
		DrivingSummaryReport report = new DrivingSummaryReport(Robolectric.buildActivity(MainActivity.class).setup().get());
		report.showReport(new ReportParameters(app));
		settle();

		// Exactly one request, for PATH.
		assertEquals(1, server.requests().size());
		assertTrue(server.requests().get(0).endsWith(PATH));
	}

	private ServiceResponse drivingSummary(ResponseMode mode) {
		return api.getDrivingSummary(mode, G1, START, END);
	}
}
