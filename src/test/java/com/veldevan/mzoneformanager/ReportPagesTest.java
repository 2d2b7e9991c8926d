/*
 * Opens each home-list entry of MainActivity and checks the report pages: titles and menus, the
 * figures and charts each tile draws from the server data, how a new date range or group is stored
 * and reloads every tile, the custom range dialog, and when the response cache is used. openMain
 * signs in and clears the request log before each test, so counts cover only the test's own
 * actions. The helpers reach into page internals: tile reads ReportCategoryBase.reports and chart
 * takes the first child of a report's reportDataView.
 */
package com.veldevan.mzoneformanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.List;
import java.util.UUID;

import org.achartengine.GraphicalView;
import org.achartengine.chart.BarChart;
import org.achartengine.chart.LineChart;
import org.achartengine.model.CategorySeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.joda.time.DateTime;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

@Config(shadows = ReportPagesTest.PlatformBack.class)
public class ReportPagesTest extends AppTestBase {
	/** Robolectric's Activity shadow makes Back only finish(); this one lets Android pop the fragment back stack. */
	@Implements(Activity.class)
	public static class PlatformBack extends ShadowActivity {
		@Implementation
		protected void onBackPressed() {
			// Going through the reflector runs Activity's own method; calling
			// realActivity.onBackPressed() directly would land in this shadow again and recurse.
			reflector(DirectActivity.class, realActivity).onBackPressed();
		}
	}

	@ForType(Activity.class)
	interface DirectActivity {
		@Direct
		void onBackPressed();
	}

	/**
	 * Group ids in the order the group spinner lists them: position 1 selects G2.
	 */
	private static final String G1 = "aaaaaaaa-0000-4000-8000-000000000001";
	private static final String G2 = "aaaaaaaa-0000-4000-8000-000000000002";
	private MainActivity main;

	@Before
	public void openMain() {
		signIn(PASSWORD);
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		settle();
		server.clearRequests();
	}

	@Test
	public void homeEntriesOpenTheirPagesAndUpOrBackReturns() {
		// Home rows: 0 favourites, 1 vehicle utilization, 2 fuel consumption, 3 map. Up and Back
		// both return to HomeFragment, restore the app name as title and drop the refresh item.
		open(1);
		assertTrue(page() instanceof VehicleUtilizationFragment);
		assertEquals(main.getString(R.string.title_vehicle_utilization), main.getTitle().toString());
		assertNotNull(menu().findItem(R.id.action_refresh_reports));
		shadowOf(main).clickMenuItem(android.R.id.home);
		settle();
		assertTrue(page() instanceof HomeFragment);
		assertEquals(main.getString(R.string.app_name), main.getTitle().toString());
		assertNull(menu().findItem(R.id.action_refresh_reports));

		open(2);
		assertTrue(page() instanceof FuelConsumptionFragment);
		assertEquals(main.getString(R.string.title_fuel_consumption), main.getTitle().toString());
		main.onBackPressed();
		settle();
		assertTrue(page() instanceof HomeFragment);
		assertNull(menu().findItem(R.id.action_refresh_reports));

		assertTrue(open(0) instanceof FavouriteReportsFragment);
		assertEquals(main.getString(R.string.title_favourite_reports), main.getTitle().toString());
		main.onBackPressed();
		settle();
		assertTrue(open(3) instanceof LocationFragment);
		assertEquals(main.getString(R.string.title_map), main.getTitle().toString());
		assertNotNull(menu().findItem(R.id.action_map_type));
	}

	@Test
	public void vehicleUtilizationTilesShowTheServersFigures() {
		ReportCategoryBase page = open(1);
		MZoneReport driving = tile(page, 0);
		// Average speed follows from the totals: 6,200 km over 124 h is 50.0 km/h.
		assertEquals("6,200 km", text(driving.findViewById(R.id.total_distance)));
		assertEquals("124 h 0 min", text(driving.findViewById(R.id.total_time)));
		assertEquals("50.0 km/h", text(driving.findViewById(R.id.average_speed)));

		// The categories are joined with no separator, so the expected string holds the labels'
		// own spacing.
		CategorySeries profile = chart(tile(page, 1)).getCategorySeries();
		assertEquals(388800, profile.getValue(0), 0);
		assertEquals(2088000, profile.getValue(2), 0);
		assertEquals("Driving (15%) Idling (2%)Parked (82%)", profile.getCategory(0) + profile.getCategory(1) + profile.getCategory(2));

		CategorySeries overtime = chart(tile(page, 2)).getCategorySeries();
		assertEquals(72000, overtime.getValue(1), 0);
		assertEquals("Work hours (84%) Overtime (16%)", overtime.getCategory(0) + overtime.getCategory(1));

		// a user who measures in nautical miles gets speeds in knots
		MyApplication.getInstance().setDistanceMeasurementUnit(UUID.fromString("B4DB5CF8-3648-47F3-8D23-9837270B2FAC"));
		// Going home and reopening the page rebuilds the tiles, so the new unit takes effect.
		shadowOf(main).clickMenuItem(android.R.id.home);
		settle();
		assertTrue(text(tile(open(1), 0).findViewById(R.id.average_speed)).endsWith(" kn"));
	}

	@Test
	public void fuelTilesShowTheServersFiguresAndCharts() {
		ReportCategoryBase page = open(2);
		MZoneReport summary = tile(page, 0);
		// Average consumption follows from the totals: 1,860 l over 6,200 km is 30.0 l per 100 km;
		// the cost uses the currency stored at sign-in.
		assertEquals("1,860.0 l", text(summary.findViewById(R.id.total_volume)));
		assertEquals("3,069.00 EUR", text(summary.findViewById(R.id.total_cost)));
		assertEquals("30.0 l/100km", text(summary.findViewById(R.id.average_consumption)));

		GraphicalView volume = chart(tile(page, 1));
		// The volume chart stacks a bar chart and a line chart, with seven points in the first
		// series and the label at x = 3.0 reading last 7 days.
		assertEquals(BarChart.TYPE + LineChart.TYPE, volume.getTypes()[0] + volume.getTypes()[1]);
		XYMultipleSeriesDataset volumes = volume.getDataset();
		assertEquals(7, volumes.getSeriesAt(0).getItemCount());
		assertEquals(71.0, volumes.getSeriesAt(0).getY(2), 0.001);
		assertEquals(60.0, volumes.getSeriesAt(1).getY(6), 0.001);
		assertEquals("last 7 days", ((XYMultipleSeriesRenderer)volume.getRenderer()).getXTextLabels().get(3.0));

		assertEquals(102.3, chart(tile(page, 2)).getDataset().getSeriesAt(0).getY(0), 0.001);
		GraphicalView consumption = chart(tile(page, 3));
		assertEquals(1, consumption.getTypes().length);
		assertEquals(29.6, consumption.getDataset().getSeriesAt(0).getY(2), 0.001);
	}

	@Test
	public void changedRangeOrGroupIsStoredAndReloadsEveryTile() {
		ReportCategoryBase page = open(1);
		server.clearRequests();
		// Spinner positions follow the order of ReportDateRange, so the ordinal picks the entry;
		// the choice is stored in MyApplication.
		select(page, R.id.date_range_spinner, ReportParameters.ReportDateRange.THIS_MONTH.ordinal());
		assertEquals(ReportParameters.ReportDateRange.THIS_MONTH, MyApplication.getInstance().getReportDateRange());
		DateTime now = DateTime.now();
		// This month runs from day 01 at 000000 to the month's last day at 235959, so a 30-day
		// month ends in 30T235959. A utilization page sends three requests, one per tile.
		String dates = now.toString("yyyyMM") + "01T000000/" + now.dayOfMonth().withMaximumValue().toString("yyyyMMdd") + "T235959";
		assertRequests(G1 + "/drivingtotal/" + dates, G1 + "/timeprofileutilization/" + dates, G1 + "/timeprofilesummary/" + dates);

		server.clearRequests();
		// R.id.spinner is the group spinner; choosing G2 reloads the same three tiles for it with
		// the same dates.
		select(page, R.id.spinner, 1);
		assertEquals(G2, MyApplication.getInstance().getReportVehicleGroupId().toString());
		assertRequests(G2 + "/drivingtotal/" + dates, G2 + "/timeprofileutilization/" + dates, G2 + "/timeprofilesummary/" + dates);
		assertEquals("3,720 km", text(tile(page, 0).findViewById(R.id.total_distance)));
	}

	@Test
	public void customRangeDialogRefusesAStartAfterTheEnd() {
		ReportCategoryBase page = open(1);
		select(page, R.id.date_range_spinner, ReportParameters.ReportDateRange.CUSTOM.ordinal());
		// Choosing CUSTOM opens the range dialog. DatePicker months count from zero, so month 5
		// here is month 6 in the stored DateTime and the request path.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((DatePicker)dialog.findViewById(R.id.custom_start_date)).updateDate(2026, 5, 10);
		((DatePicker)dialog.findViewById(R.id.custom_end_date)).updateDate(2026, 5, 9);
		server.clearRequests();
		// A start after the end keeps the dialog open with error_message shown and sends nothing.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		assertTrue(dialog.isShowing());
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.error_message).getVisibility());
		assertTrue(server.requests().isEmpty());

		((DatePicker)dialog.findViewById(R.id.custom_end_date)).updateDate(2026, 5, 20);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		assertFalse(dialog.isShowing());
		MyApplication app = MyApplication.getInstance();
		assertEquals(ReportParameters.ReportDateRange.CUSTOM, app.getReportDateRange());
		assertEquals(new DateTime(2026, 6, 10, 0, 0), app.getReportCustomStartDate());
		// The end day is widened to its last second, 235959.
		String dates = "20260610T000000/20260620T235959";
		assertRequests(G1 + "/drivingtotal/" + dates, G1 + "/timeprofileutilization/" + dates, G1 + "/timeprofilesummary/" + dates);
	}

	@Test
	public void refreshAsksTheServerAgainDespiteTheCache() {
		ReportCategoryBase page = open(2);
		// The fuel page sends four requests, one per tile. Resuming it sends none because the
		// answers come from the cache, while the refresh item asks the server for all four again.
		assertEquals(4, server.requests().size());
		server.clearRequests();
		page.onResume();
		settle();
		assertTrue(server.requests().isEmpty());

		shadowOf(main).clickMenuItem(R.id.action_refresh_reports);
		settle();
		assertEquals(4, server.requests().size());
	}

	private Fragment page() {
		// The fragment now in fragment_container, replaced as pages are opened and popped.
		return main.getFragmentManager().findFragmentById(R.id.fragment_container);
	}

	/**
	 * The unchecked cast fails only where the result is assigned: ReportCategoryBase page =
	 * open(1) throws ClassCastException if row 1 opens another page. getChildAt needs the row to
	 * be laid out.
	 */
	@SuppressWarnings("unchecked")
	private <T extends Fragment> T open(int position) {
		ListView list = ((HomeFragment)page()).getListView();
		list.performItemClick(list.getChildAt(position), position, position);
		settle();
		return (T)page();
	}

	private Menu menu() {
		// The PopupMenu only supplies an empty Menu; filling it through onCreateOptionsMenu gives
		// the items for the page now open.
		Menu menu = new PopupMenu(main, main.findViewById(R.id.fragment_container)).getMenu();
		main.onCreateOptionsMenu(menu);
		return menu;
	}

	private MZoneReport tile(ReportCategoryBase page, int index) {
		return page.reports.get(index).getReport();
	}

	private GraphicalView chart(MZoneReport report) {
		// Valid only for tiles whose data view holds a chart as its first child; other tiles throw
		// ClassCastException.
		return (GraphicalView)report.reportDataView.getChildAt(0);
	}

	// Picks an item in the page's parameters view (the first view with that id, not a tile's).
	private void select(ReportCategoryBase page, int spinnerId, int position) {
		((Spinner)page.getView().findViewById(spinnerId)).setSelection(position);
		settle();
	}

	private void assertRequests(String... paths) {
		List<String> requests = server.requests();
		// Equal size and every expected path present: with no path listed twice, the log holds
		// exactly these requests.
		assertEquals(requests.toString(), paths.length, requests.size());
		for (String path : paths)
			assertTrue(path + " in " + requests, requests.contains("GET /api/v2/vehiclegroups/" + path + ".json"));
	}

	// The visible texts of a view, joined by spaces.
	private static String text(View view) {
		// Hidden TextViews give an empty string, and empty parts add no space: children 50.0, a
		// hidden view and km/h give 50.0 km/h.
		if (view instanceof TextView)
			return view.getVisibility() == View.VISIBLE ? ((TextView)view).getText().toString() : "";
		String result = "";
		for (int i = 0; i < ((ViewGroup)view).getChildCount(); i++) {
			String child = text(((ViewGroup)view).getChildAt(i));
			result += result.isEmpty() || child.isEmpty() ? child : " " + child;
		}
		return result;
	}
}
