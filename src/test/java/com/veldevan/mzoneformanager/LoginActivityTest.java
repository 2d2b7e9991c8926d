/*
 * Exercises LoginActivity's sign-in against the local server: the launcher entry, what a sign-in
 * stores, the alert shown for each failure, and the rule that a sign-in under seven days old opens
 * MainActivity without asking the server while an older one signs in again. Results are read from
 * MyApplication, VehicleGroupsTable, the latest alert dialog and the activity's next started
 * intent.
 */
package com.veldevan.mzoneformanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.veldevan.mzoneformanager.dal.VehicleGroupsTable;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.UUID;
import java.util.stream.Stream;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class LoginActivityTest extends AppTestBase {

	private static final UUID FIRST_GROUP = UUID.fromString("aaaaaaaa-0000-4000-8000-000000000001");

	@Test
	public void launcherShowsTheSignInForm() {
		// The launch intent comes from the package manager, so this checks that the manifest makes
		// LoginActivity the launcher entry.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity login = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();

		assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
		assertEquals(View.VISIBLE, login.findViewById(R.id.login_form).getVisibility());
		assertTrue(login.findViewById(R.id.login).isShown());
	}

	@Test
	public void signInStoresTheSettingsAndGroupsAndOpensMain() {
		LoginActivity login = signIn(PASSWORD);

		MyApplication app = MyApplication.getInstance();
		assertTrue(app.getIsUserLoggedIn());
		assertEquals("localhost", app.getServer());
		assertEquals(USER, app.getUsername());
		assertEquals(PASSWORD, app.getPassword());
		assertEquals(UUID.fromString("11111111-1111-4111-8111-111111111111"), app.getCurrentUserId());
		assertEquals("Fleet Demo User", app.getUserDescription());
		assertEquals("EUR", app.getCurrency());
		assertEquals("km", app.getDistanceMeasurementUnit().getAbbreviation());
		assertEquals("l", app.getFluidMeasurementUnit().getAbbreviation());
		assertEquals(FIRST_GROUP, app.getReportVehicleGroupId());
		assertEquals("All Vehicles", app.getReportVehicleGroupDescription());
		// The sign-in also saved both vehicle groups in the local table.
		VehicleGroupsTable table = new VehicleGroupsTable(login);
		assertEquals(2, table.getAll().length);
		table.dispose();
		assertMainStarted(login);
	}

	@Test
	public void missingPasswordShowsAnAlertAndSendsNothing() {
		// An empty password is refused before any call: no request reaches the server and no
		// activity starts.
		LoginActivity login = signIn("");

		assertEquals(login.getString(R.string.login_error_credentials_missing), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertTrue(server.requests().isEmpty());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void wrongPasswordShowsTheAuthenticationError() {
		LoginActivity login = signIn("wrong");

		assertEquals(login.getString(R.string.authentication_error), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertFalse(MyApplication.getInstance().getIsUserLoggedIn());
		assertNull(shadowOf(login).getNextStartedActivity());
		assertEquals(View.VISIBLE, login.findViewById(R.id.login_form).getVisibility());
	}

	@Test
	public void aFailedUserCallIsShownThoughTheGroupsArrive() throws Exception {
		// fleetapi.data names the server's data folder; the copy drops users/self.json so the user
		// call fails while the groups still load. Files.walk lists each folder before its
		// contents, so copying a folder creates it ahead of its files.
		Path data = Paths.get(System.getProperty("fleetapi.data"));
		Path withoutUser = Files.createTempDirectory("fleet-data");
		try (Stream<Path> files = Files.walk(data)) {
			for (Path file : (Iterable<Path>)files::iterator)
				if (!file.endsWith("users/self.json"))
					Files.copy(file, withoutUser.resolve(data.relativize(file).toString()), StandardCopyOption.REPLACE_EXISTING);
		}
		LoginActivity login;
		restartServer(withoutUser.toFile(), PASSWORD);
		// The finally block puts a running server back whether or not signIn throws.
		try {
			login = signIn(PASSWORD);
		} finally {
			stopServer();
			startServer();
		}

		assertNull(shadowOf(login).getNextStartedActivity());
		assertFalse(MyApplication.getInstance().getIsUserLoggedIn());
		// The groups arriving is not enough: the failed user call keeps the user signed out and
		// shows unknown_service_error.
		assertEquals(login.getString(R.string.unknown_service_error), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void aRecentSignInOpensMainAtOnce() {
		signIn(PASSWORD);
		server.clearRequests();

		// A second LoginActivity right after signing in finishes itself and starts MainActivity
		// without a single request.
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		settle();

		assertMainStarted(again);
		assertTrue(again.isFinishing());
		assertTrue(server.requests().isEmpty());
	}

	@Test
	public void aSignInOverSevenDaysOldSignsInAgainWithTheStoredValues() {
		signIn(PASSWORD);
		MyApplication app = MyApplication.getInstance();
		// Eight days is past the seven-day limit: the new activity calls users/self.json with the
		// stored values and resets the last sign-in date to today.
		app.setLastLoginDate(DateTime.now().minusDays(8));
		server.clearRequests();

		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		settle();

		assertTrue(server.requests().contains("GET /api/v2/users/self.json"));
		assertEquals(0, Days.daysBetween(app.getLastLoginDate(), DateTime.now()).getDays());
		assertMainStarted(again);
	}

	/**
	 * getNextStartedActivity removes the intent it returns, and when nothing was started the null
	 * fails here with NullPointerException.
	 */
	private static void assertMainStarted(Activity activity) {
		assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
