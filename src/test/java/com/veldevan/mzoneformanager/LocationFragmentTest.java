/*
 * Drives MainActivity's map page under Robolectric against the local server and checks what it
 * shows: age-coloured vehicle markers, the legend's colour toggles and counts, the vehicle list,
 * the details panel, polling and the plotting of a trip. openMap builds a new MainActivity and
 * opens the page from the home list. It stores the activity and its GoogleMap in fields that
 * markerIcons and the tests then read, so each call replaces what the previous one set. Tests that
 * stop or restart the server start it again in a finally block, so a failed step still leaves a
 * server for what follows.
 */
package com.veldevan.mzoneformanager;

import static com.veldevan.mzoneformanager.entities.MapMarker.MapMarkerType.AMBER;
import static com.veldevan.mzoneformanager.entities.MapMarker.MapMarkerType.GRAY;
import static com.veldevan.mzoneformanager.entities.MapMarker.MapMarkerType.GREEN;
import static com.veldevan.mzoneformanager.entities.MapMarker.MapMarkerType.RED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.Adapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.veldevan.mzoneformanager.entities.Trip;
import com.veldevan.mzoneformanager.entities.Vehicle;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

public class LocationFragmentTest extends AppTestBase {
	private static final String VEHICLE_1 = "/api/v2/vehicles/bbbbbbbb-0000-4000-8000-000000000001";

	private MainActivity main;
	private GoogleMap map;

	/** Builds MainActivity and opens the map page from the home list. */
	private void openMap() {
		// A new activity on every call, so the second openMap in mapTypeRefreshAndLegendActions
		// checks state that outlives the activity.
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		settle();
		// Row 3 of the home list opens the map page (LocationFragment).
		shadowOf((ListView)main.findViewById(android.R.id.list)).performItemClick(3);
		settle();
		map = ((MapFragment)main.getFragmentManager().findFragmentById(R.id.map)).getMap();
	}

	/** Signs in, opens the map and chooses Truck 01 in the vehicle list. */
	private View openTruck01() {
		signIn(PASSWORD);
		openMap();
		// Clicking a list row is what selects the vehicle and fills vehicle_details_view; the view
		// is returned without checking that it is shown.
		shadowOf((ListView)main.findViewById(R.id.vehicle_list)).performItemClick(0);
		settle();
		return main.findViewById(R.id.vehicle_details_view);
	}

	/**
	 * Resource ids in the map's marker order, so one assertion checks colours and order together.
	 * The four vehicle markers come first and a plotted trip's markers follow, which is why
	 * tripsGroupedByDayExpandAndPlot reads subList(4, 8).
	 */
	private List<Integer> markerIcons() {
		List<Integer> icons = new ArrayList<Integer>();
		for (Marker marker : map.getMarkers())
			icons.add(marker.getOptions().getIcon().getResourceId());
		return icons;
	}

	private static String text(View parent, int id) {
		return ((TextView)parent.findViewById(id)).getText().toString();
	}

	@Test
	public void mapShowsTheGroupsVehiclesColouredByAge() {
		signIn(PASSWORD);
		openMap();

		// The server data has one vehicle in each age band, so each colour gets one marker, a
		// legend count of 1 and one of the four list rows.
		assertEquals(List.of(R.drawable.marker_green, R.drawable.marker_amber, R.drawable.marker_red, R.drawable.marker_gray), markerIcons());
		for (int toggle : new int[] {R.id.green_marker, R.id.amber_marker, R.id.red_marker, R.id.gray_marker})
			assertEquals("1", text(main.findViewById(toggle), R.id.vehicle_count));
		ListView list = (ListView)main.findViewById(R.id.vehicle_list);
		assertEquals(4, list.getAdapter().getCount());
		assertEquals(new LatLng(38.697f, -9.206f), map.getCameraBounds().southwest);
		assertEquals(new LatLng(38.768f, -9.094f), map.getCameraBounds().northeast);

		// Turning red off is stored in MyApplication and drops the red marker and list row, yet
		// the red legend count stays 1, so the count does not follow the toggle.
		main.findViewById(R.id.red_marker).findViewById(R.id.root_layout).performClick();
		settle();
		assertFalse(MyApplication.getInstance().getMapShowVehicles(RED));
		assertEquals(List.of(R.drawable.marker_green, R.drawable.marker_amber, R.drawable.marker_gray), markerIcons());
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("1", text(main.findViewById(R.id.red_marker), R.id.vehicle_count));

		// a second visit in the same MainActivity keeps the map, but not the first visit's markers
		shadowOf(main).clickMenuItem(android.R.id.home);
		settle();
		// Red stays off on this visit because the setting lives in MyApplication, not in the page.
		shadowOf((ListView)main.findViewById(android.R.id.list)).performItemClick(3);
		settle();
		assertEquals(List.of(R.drawable.marker_green, R.drawable.marker_amber, R.drawable.marker_gray), markerIcons());
		main.findViewById(R.id.green_marker).findViewById(R.id.root_layout).performClick();
		settle();
		assertEquals(List.of(R.drawable.marker_amber, R.drawable.marker_gray), markerIcons());
	}

	@Test
	public void mapTypeRefreshAndLegendActions() throws Exception {
		signIn(PASSWORD);
		openMap();
		// Each press switches between hybrid and normal, so two presses return to normal.
		shadowOf(main).clickMenuItem(R.id.action_map_type);
		settle();
		assertEquals(GoogleMap.MAP_TYPE_HYBRID, map.getMapType());
		shadowOf(main).clickMenuItem(R.id.action_map_type);
		settle();
		assertEquals(GoogleMap.MAP_TYPE_NORMAL, map.getMapType());

		server.clearRequests();
		shadowOf(main).clickMenuItem(R.id.action_refresh_map);
		settle();
		assertEquals(List.of("GET /api/v2/vehiclegroups/aaaaaaaa-0000-4000-8000-000000000001/lastknownpositions.json"), server.requests());
		// Still four markers after the refresh: the new positions replace the old markers rather
		// than adding to them.
		assertEquals(4, map.getMarkers().size());
		// With the server down the refresh ends in the connection-error toast; startServer sits in
		// finally so an exception from the click cannot leave the server stopped.
		stopServer();
		try {
			shadowOf(main).clickMenuItem(R.id.action_refresh_map);
			settle();
		} finally {
			startServer();
		}
		assertEquals(main.getString(R.string.server_connection_error), ShadowToast.getTextOfLatestToast());

		// The marker legend is shown at first; once closed it stays hidden in a newly built
		// activity, so the choice is kept beyond the activity.
		assertEquals(View.VISIBLE, main.findViewById(R.id.marker_definitions).getVisibility());
		main.findViewById(R.id.close_marker_definitions).performClick();
		assertEquals(View.GONE, main.findViewById(R.id.marker_definitions).getVisibility());
		openMap();
		assertEquals(View.GONE, main.findViewById(R.id.marker_definitions).getVisibility());
	}

	@Test
	public void markerColourFollowsTheAgeOfTheLastPosition() {
		// Each pair sits one minute either side of a boundary: under 24 hours is green, up to 7
		// days amber, up to one month red, older gray. The minute of margin keeps the result
		// stable though the age is judged a moment after now was read.
		DateTime now = DateTime.now(DateTimeZone.UTC);
		assertEquals(GREEN, LocationFragment.getMapMarkerType(now.minusHours(24).plusMinutes(1)));
		assertEquals(AMBER, LocationFragment.getMapMarkerType(now.minusHours(24).minusMinutes(1)));
		assertEquals(AMBER, LocationFragment.getMapMarkerType(now.minusDays(7).plusMinutes(1)));
		assertEquals(RED, LocationFragment.getMapMarkerType(now.minusDays(7).minusMinutes(1)));
		assertEquals(RED, LocationFragment.getMapMarkerType(now.minusMonths(1).plusMinutes(1)));
		assertEquals(GRAY, LocationFragment.getMapMarkerType(now.minusMonths(1).minusMinutes(1)));
	}

	@Test
	public void vehicleDetailsFromListAndMarkerAndPoll() {
		View details = openTruck01();

		assertEquals(View.VISIBLE, details.getVisibility());
		assertEquals("Truck 01", text(details, R.id.vehicle_description));
		assertEquals("Last event received 2 hours ago", text(details, R.id.last_event_time));
		assertEquals("Baixa, Lisbon", text(details, R.id.location_name));
		ImageView marker = (ImageView)details.findViewById(R.id.marker_icon);
		assertEquals(R.drawable.marker_green, shadowOf(marker.getDrawable()).getCreatedFromResId());
		// The vehicle icon is fetched from the server as VEHICLE_1 plus _32x32.png and shown as a
		// bitmap.
		assertTrue(((ImageView)details.findViewById(R.id.vehicle_icon)).getDrawable() instanceof BitmapDrawable);
		assertTrue(server.requests().contains("GET " + VEHICLE_1 + "_32x32.png"));
		// Selecting from the list also opens the vehicle's info window and centres the camera on
		// its last position.
		assertEquals("Truck 01", text(map.getInfoWindowView(), R.id.description));
		assertEquals(new LatLng(38.7107f, -9.1393f), map.getCameraTarget());

		// The other way round, opening marker 1's info window selects the second list row and
		// clears the first, so Vehicle.IsSelected follows the map as well as the list.
		map.getMarkers().get(1).showInfoWindow();
		assertEquals("Belem, Lisbon", text(map.getInfoWindowView(), R.id.location));
		Adapter vehicles = ((ListView)main.findViewById(R.id.vehicle_list)).getAdapter();
		assertTrue(((Vehicle)vehicles.getItem(1)).IsSelected);
		assertFalse(((Vehicle)vehicles.getItem(0)).IsSelected);

		details.findViewById(R.id.poll).performClick();
		settle();
		assertTrue(server.requests().contains("POST " + VEHICLE_1 + "/poll.json"));
		assertEquals(View.VISIBLE, details.findViewById(R.id.poll_success).getVisibility());
	}

	@Test
	public void pollErrorsAreShownAndThePollCanBeSentAgain() throws Exception {
		View details = openTruck01();
		// A server restarted with another password makes the signed-in credentials fail, so the
		// first poll gets an authentication error; the server is then stopped so the second poll
		// fails on the connection instead.
		restartServer(new File(System.getProperty("fleetapi.data")), "changed");
		try {
			details.findViewById(R.id.poll).performClick();
			settle();
		} finally {
			stopServer();
		}
		try {
			assertEquals(main.getString(R.string.authentication_error), ShadowToast.getTextOfLatestToast());
			// After a failed poll the button is back and the progress indicator gone, which is
			// what allows the second press below.
			assertEquals(View.VISIBLE, details.findViewById(R.id.poll).getVisibility());
			assertEquals(View.GONE, details.findViewById(R.id.poll_progress).getVisibility());
			details.findViewById(R.id.poll).performClick();
			settle();
		} finally {
			startServer();
		}
		assertEquals(main.getString(R.string.server_connection_error), ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, details.findViewById(R.id.poll_success).getVisibility());
	}

	@Test
	public void aFailedTripsRefreshIsNotRepeated() throws Exception {
		View details = openTruck01();
		stopServer();
		try {
			// Loading trips with the server down must end with loading_trips hidden and
			// refresh_trips shown, leaving a further attempt to the user.
			details.findViewById(R.id.last_trips).performClick();
			settle();
		} finally {
			startServer();
		}
		assertEquals(View.GONE, details.findViewById(R.id.loading_trips).getVisibility());
		assertEquals(View.VISIBLE, details.findViewById(R.id.refresh_trips).getVisibility());
	}

	/**
	 * The tall screen matters: ListView creates child views only for rows that fit, and this test
	 * needs getChildAt(5).
	 */
	@Test
	@Config(qualifiers = "h1000dp")
	public void tripsGroupedByDayExpandAndPlot() {
		View details = openTruck01();
		ListView trips = (ListView)details.findViewById(R.id.trips_list);
		Adapter rows = trips.getAdapter();

		// Rows alternate a day heading (a String) and that day's trip, three days with one trip
		// each: for i = 2 the heading is row 4 and trip 1003 is row 5.
		assertEquals(6, rows.getCount());
		for (int i = 0; i < 3; i++) {
			assertTrue(rows.getItem(2 * i) instanceof String);
			assertEquals(1001 + i, ((Trip)rows.getItem(2 * i + 1)).Id);
		}

		// Row 5 (trip 1003) is expanded and plotted, but its locations are missing, so only a
		// toast appears and no polyline is drawn.
		shadowOf(trips).performItemClick(5);
		trips.getChildAt(5).findViewById(R.id.plot).performClick();
		settle();
		assertEquals(main.getString(R.string.toast_cannot_plot_trip_locations_missing), ShadowToast.getTextOfLatestToast());
		assertTrue(map.getPolylines().isEmpty());

		// Expanding row 1 collapses row 5: only one trip's details are open at a time.
		shadowOf(trips).performItemClick(1);
		assertEquals(View.GONE, trips.getChildAt(5).findViewById(R.id.details_view).getVisibility());
		assertEquals(View.VISIBLE, trips.getChildAt(1).findViewById(R.id.details_view).getVisibility());
		trips.getChildAt(1).findViewById(R.id.plot).performClick();
		settle();
		// Trip 1001 draws one polyline of four points and appends start, finish and two exception
		// markers after the four vehicle markers.
		assertEquals(4, map.getPolylines().get(0).getPoints().size());
		assertEquals(List.of(R.drawable.marker_start, R.drawable.marker_finish, R.drawable.marker_exception, R.drawable.marker_exception),
				markerIcons().subList(4, 8));
		// The southwest corner of the new bounds is Truck 01's position, the same point the camera
		// targeted on selection.
		assertEquals(new LatLng(38.7107f, -9.1393f), map.getCameraBounds().southwest);
		// Marker 6 is the first exception marker; its info window names the exception.
		map.getMarkers().get(6).showInfoWindow();
		assertEquals("Speeding", text(map.getInfoWindowView(), R.id.description));
	}
}
