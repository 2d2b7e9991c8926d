/*
 * Signs in against the local fleet API server and opens the settings screen from MainActivity's
 * menu. It then checks each action in turn on one activity: the unit summaries, a refresh that
 * restores the server's currency over a local change, a cache wipe that removes the stored
 * user-settings response, and a confirmed log-out that lands on a login form. click finds a
 * preference's row by identity and clicks it, and cached queries the response table directly.
 */
package com.veldevan.mzoneformanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.veldevan.mzoneformanager.dal.ApiResponseTable;
import com.veldevan.mzoneformanager.entities.ApiResponse;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class AccountSettingsActivityTest extends AppTestBase {

	@Test
	public void settingsShowUnitsRefreshClearTheCacheAndLogOut() {
		Intent signedIn = shadowOf(signIn(PASSWORD)).getNextStartedActivity();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, signedIn).setup().get();
		// The options menu is created first so that the account-settings item exists for
		// clickMenuItem.
		main.onCreateOptionsMenu(new PopupMenu(main, new View(main)).getMenu());
		shadowOf(main).clickMenuItem(R.id.action_account_settings);
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(AccountSettingsActivity.class.getName(), started.getComponent().getClassName());
		// Robolectric only records started intents, so this one is replayed into a real activity.
		AccountSettingsActivity settings = Robolectric.buildActivity(AccountSettingsActivity.class, started).setup().get();

		assertEquals("EUR", settings.findPreference(Constants.PREF_CURRENCY).getSummary());
		assertEquals("Kilometres", settings.findPreference(Constants.PREF_DISTANCE_MEASUREMENT_UNIT).getSummary());
		assertEquals("Litres", settings.findPreference(Constants.PREF_FLUID_MEASUREMENT_UNIT).getSummary());

		// stored settings that the server has since changed come back from it
		MyApplication app = MyApplication.getInstance();
		app.setCurrency("USD");
		click(settings, Constants.PREF_REFRESH_USER_SETTINGS);
		// settle runs the refresh request and then its onPostExecute on the main looper before the
		// checks.
		settle();
		assertEquals("EUR", app.getCurrency());
		assertEquals("EUR", settings.findPreference(Constants.PREF_CURRENCY).getSummary());
		assertEquals(settings.getString(R.string.toast_user_settings_updated), ShadowToast.getTextOfLatestToast());

		// A cached user-settings response exists before the wipe, so its absence afterwards shows
		// the wipe worked.
		assertNotNull(cached("users/self.json"));
		click(settings, Constants.PREF_CLEAR_CACHE);
		assertNull(cached("users/self.json"));
		assertEquals(settings.getString(R.string.toast_cache_cleared), ShadowToast.getTextOfLatestToast());

		click(settings, Constants.PREF_LOGOUT_USER);
		AlertDialog confirmation = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(settings.getString(R.string.logout_confirmation_question), shadowOf(confirmation).getMessage());
		confirmation.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Lets the dialog click and the log-out finish before the started activity is read.
		settle();
		Intent login = shadowOf(settings).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
		assertFalse(app.getIsUserLoggedIn());
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
		// A login screen started after log-out starts nothing on its own and stays on its form.
		assertNull(shadowOf(again).getNextStartedActivity());
		assertTrue(again.findViewById(R.id.login_form).isShown());
	}

	private static void click(AccountSettingsActivity settings, String key) {
		ListView list = settings.getListView();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Preferences are compared by identity, and performItemClick goes through the list's
			// click path into the preference's listener.
			if (adapter.getItem(i) == settings.findPreference(key))
				list.performItemClick(null, i, adapter.getItemId(i));
		}
	}

	private static ApiResponse cached(String request) {
		ApiResponseTable table = new ApiResponseTable(MyApplication.getInstance());
		ApiResponse query = new ApiResponse();
		// Server, user and request path form the lookup key, matching what signIn used.
		query.Server = "localhost";
		query.Username = USER;
		query.Request = request;
		ApiResponse response = table.getApiResponse(query);
		table.dispose();
		return response;
	}
}
