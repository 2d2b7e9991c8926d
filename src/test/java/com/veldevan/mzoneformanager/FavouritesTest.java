/*
 * Signs in and opens MainActivity before each test, then exercises report tiles end to end. The
 * tests open a tile full screen, add and remove favourites through the chart menu, reorder and
 * delete favourites by drag and drop, change a favourite's vehicle group, and share a PNG. Helpers
 * read the favourites table directly, open home-list pages by position, replay a tile's started
 * intent into a ChartActivity, and feed drag events to views as the window would. The favourites
 * table is the state checked after each step.
 */
package com.veldevan.mzoneformanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.view.DragEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;

import com.veldevan.mzoneformanager.dal.FavouriteReportsTable;
import com.veldevan.mzoneformanager.entities.FavouriteReport;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Full-screen reports, favourites and sharing (jobs 8 to 11). */
public class FavouritesTest extends AppTestBase {
	/**
	 * The group the server shows as Trucks, which the spinner's second entry selects.
	 */
	private static final UUID G2 = UUID.fromString("aaaaaaaa-0000-4000-8000-000000000002");
	private MainActivity main;

	@Before
	public void openMain() {
		Intent signedIn = shadowOf(signIn(PASSWORD)).getNextStartedActivity();
		main = Robolectric.buildActivity(MainActivity.class, signedIn).setup().get();
		settle();
	}

	@Test
	public void aTappedTileOpensItsFullReportWithItsOwnRefresh() {
		// Home-list position 1 opens a report category whose first tile is the driving summary.
		ChartActivity chart = openChart(((ReportCategoryBase)open(1)).reports.get(0).getReport());

		assertEquals("Driving summary", chart.getTitle().toString());
		assertEquals("4 vehicles", text(chart, R.id.vehicle_count));
		assertEquals(View.VISIBLE, chart.findViewById(R.id.report_params_layout).getVisibility());
		assertTrue(((ViewGroup)chart.findViewById(R.id.top_table)).getChildCount() > 8);

		// Requests made while opening are cleared, so the single request counted comes from the
		// forced refresh.
		server.clearRequests();
		shadowOf(chart).clickMenuItem(R.id.action_refresh_report);
		settle();
		assertEquals(chart.getString(R.string.updating_report), ShadowToast.getTextOfLatestToast());
		assertEquals(1, server.requests().size());
	}

	@Test
	public void aReportIsAddedToTheFavouritesAndRemovedAfterConfirmation() {
		// Position 2's first tile is the fuel summary, stored below as FUEL_SUMMARY.
		ChartActivity chart = openChart(((ReportCategoryBase)open(2)).reports.get(0).getReport());
		assertTrue(menu(chart).findItem(R.id.action_favourite_add).isVisible());
		shadowOf(chart).clickMenuItem(R.id.action_favourite_add);
		assertEquals(chart.getString(R.string.toast_report_added_to_favourites), ShadowToast.getTextOfLatestToast());
		FavouriteReport[] favourites = favourites();
		assertEquals(1, favourites.length);
		assertEquals(ReportType.FUEL_SUMMARY, favourites[0].ReportType);
		// menu builds and prepares a fresh menu, so this reads the state left by
		// invalidateOptionsMenu.
		assertFalse(menu(chart).findItem(R.id.action_favourite_add).isVisible());

		// Takes MainActivity back to its home list so the favourites page can be opened.
		shadowOf(main).clickMenuItem(android.R.id.home);
		settle();
		FavouriteReportsFragment page = (FavouriteReportsFragment)open(0);
		assertEquals(1, grid(page).getCount());
		assertEquals(View.GONE, page.getView().findViewById(R.id.no_favourites).getVisibility());

		// The removal happens in the chart, and the page is not reopened before its grid is
		// checked again.
		shadowOf(chart).clickMenuItem(R.id.action_favourite_remove);
		AlertDialog confirmation = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(chart.getString(R.string.remove_report_confirmation), shadowOf(confirmation).getMessage());
		confirmation.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals(0, favourites().length);
		assertEquals(0, grid(page).getCount());
		assertEquals(View.VISIBLE, page.getView().findViewById(R.id.no_favourites).getVisibility());
	}

	@Test
	public void favouritesShowTheirOwnParametersAndAreReorderedAndRemovedByDragging() throws Exception {
		// Insertion order puts fuel first and trucks second in the grid.
		int fuel = addFavourite(ReportType.FUEL_SUMMARY, ReportParameters.ReportDateRange.THIS_WEEK, null, null);
		int trucks = addFavourite(ReportType.DRIVING_SUMMARY, ReportParameters.ReportDateRange.TODAY, G2, "Trucks driving");
		FavouriteReportsFragment page = (FavouriteReportsFragment)open(0);
		MZoneReportContainer first = (MZoneReportContainer)grid(page).getItem(0);
		MZoneReportContainer second = (MZoneReportContainer)grid(page).getItem(1);
		assertEquals("Fuel summary", text(first, R.id.report_title));
		// With no group given, the favourite keeps the default group, shown as All Vehicles.
		assertEquals("This week  |  All Vehicles", text(first, R.id.report_preferences));
		assertEquals("Trucks driving", text(second, R.id.report_title));
		assertEquals("Today  |  Trucks", text(second, R.id.report_preferences));

		MZoneReport dragged = first.getReport();
		// a long press starts with a touch
		dragged.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// The long press starts the drag, which shows the remove target.
		assertTrue(dragged.performLongClick());
		settle();
		assertEquals(View.VISIBLE, page.getView().findViewById(R.id.remove_report_container).getVisibility());
		// Entering and then dropping on the second tile moves the dragged one after it, and the
		// stored order follows.
		drag(second, DragEvent.ACTION_DRAG_ENTERED, dragged);
		drag(second, DragEvent.ACTION_DROP, dragged);
		FavouriteReport[] ordered = favourites();
		assertEquals(trucks, ordered[0].Id);
		assertEquals(fuel, ordered[1].Id);

		// Dropping on the remove target deletes the dragged favourite from both the table and the
		// grid.
		drag(page.getView().findViewById(R.id.remove_report), DragEvent.ACTION_DROP, dragged);
		assertEquals(1, favourites().length);
		assertEquals(1, grid(page).getCount());
		assertEquals(trucks, ((MZoneReportContainer)grid(page).getItem(0)).getReport().favouriteReportId);
	}

	@Test
	public void aFavouritesOwnGroupChangesInItsFullScreenViewOnly() {
		addFavourite(ReportType.DRIVING_SUMMARY, ReportParameters.ReportDateRange.TODAY, null, null);
		FavouriteReportsFragment page = (FavouriteReportsFragment)open(0);
		MZoneReportContainer tile = (MZoneReportContainer)grid(page).getItem(0);
		ChartActivity chart = openChart(tile.getReport());

		((Spinner)chart.findViewById(R.id.spinner)).setSelection(1);
		settle();
		// The favourite's row takes the new group while the app-wide report group stays the first
		// one.
		assertEquals(G2, favourites()[0].VehicleGroupId);
		assertEquals("aaaaaaaa-0000-4000-8000-000000000001", MyApplication.getInstance().getReportVehicleGroupId().toString());
		assertEquals("3,720", text(chart.findViewById(R.id.total_distance), R.id.value));

		// Calling onResume by hand makes the page reload, so the tile shows the group saved from
		// the chart.
		page.onResume();
		settle();
		assertEquals("Today  |  Trucks", text(tile, R.id.report_preferences));
	}

	@Test
	public void sharingHandsAPngOfTheReportToAChooser() throws Exception {
		ChartActivity chart = openChart(((ReportCategoryBase)open(1)).reports.get(0).getReport());
		shadowOf(chart).clickMenuItem(R.id.action_share_report);

		Intent chooser = shadowOf(chart).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/png", send.getType());
		byte[] png = Files.readAllBytes(new File(((Uri)send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).toPath());
		// Bytes 1 to 3 of every PNG file read PNG, so this shows a real image was written.
		assertEquals("PNG", new String(png, 1, 3, "US-ASCII"));
	}

	private Fragment open(int position) {
		ListView list = ((HomeFragment)main.getFragmentManager().findFragmentById(R.id.fragment_container)).getListView();
		// Position 0 is the favourites page, and positions 1 and 2 are report categories in these
		// tests.
		list.performItemClick(list.getChildAt(position), position, position);
		settle();
		return main.getFragmentManager().findFragmentById(R.id.fragment_container);
	}

	// Taps the tile and starts the activity it asks for.
	private ChartActivity openChart(MZoneReport tile) {
		tile.performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		ChartActivity chart = Robolectric.buildActivity(ChartActivity.class, intent).setup().get();
		settle();
		return chart;
	}

	private int addFavourite(ReportType type, ReportParameters.ReportDateRange range, UUID group, String title) {
		// Starts from the app's current parameters, so fields left untouched take the app's
		// values.
		FavouriteReport favourite = new FavouriteReport(new ReportParameters(MyApplication.getInstance()));
		favourite.ReportType = type;
		favourite.DateRange = range;
		// A null group keeps the default group rather than storing null.
		favourite.VehicleGroupId = group != null ? group : favourite.VehicleGroupId;
		favourite.Title = title;
		FavouriteReportsTable table = new FavouriteReportsTable(main);
		int id = table.insert(favourite);
		table.dispose();
		return id;
	}

	private FavouriteReport[] favourites() {
		FavouriteReportsTable table = new FavouriteReportsTable(main);
		FavouriteReport[] favourites = table.getAll();
		table.dispose();
		return favourites;
	}

	private static Menu menu(ChartActivity chart) {
		// A throwaway PopupMenu supplies the Menu, and creating then preparing it gives the
		// visibility the chart would show.
		Menu menu = new PopupMenu(chart, new View(chart)).getMenu();
		chart.onCreateOptionsMenu(menu);
		chart.onPrepareOptionsMenu(menu);
		return menu;
	}

	private static ListAdapter grid(FavouriteReportsFragment page) {
		return ((GridView)page.getView().findViewById(R.id.reports_grid)).getAdapter();
	}

	// Hands a drag event to the view's drag listener, as the window does for the view under the drag.
	private void drag(View target, int action, MZoneReport report) throws Exception {
		// The handler is not public, so it is reached by reflection.
		Method handler = View.class.getDeclaredMethod("callDragEventHandler", DragEvent.class);
		handler.setAccessible(true);
		// The dragged report travels as the event's local state, where the drag listeners find
		// which tile moved.
		handler.invoke(target, DragEventBuilder.newBuilder().setAction(action).setLocalState(report).build());
		settle();
	}

	private static String text(View parent, int id) {
		return ((TextView)parent.findViewById(id)).getText().toString();
	}

	private static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}
}
