/*
 * Shows the signed-in user's currency, distance unit and fluid unit as preference summaries read
 * from MyApplication, and handles three preference clicks. Refresh fetches the user's settings in
 * the background, writes them back to MyApplication and redraws the summaries. Clear cache wipes
 * the stored API responses. Log out asks for confirmation, then restarts at LoginActivity.
 * showUnitsOfMeasure is the one place the summaries are set, so it runs both on creation and after
 * a successful refresh.
 */
package com.veldevan.mzoneformanager;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.widget.Toast;

import com.veldevan.mzoneformanager.apiclient.ServiceResponse;
import com.veldevan.mzoneformanager.apiclient.UserApi;
import com.veldevan.mzoneformanager.dal.ApiResponseTable;
import com.veldevan.mzoneformanager.entities.UserSettings;

/**
 * The user's units of measure, with actions to refresh them, clear the cached responses and log out.
 */
public class AccountSettingsActivity extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The preferences must be inflated before showUnitsOfMeasure and the findPreference calls
		// below, which would otherwise find nothing.
		addPreferencesFromResource(R.xml.account_settings);
		showUnitsOfMeasure();

		findPreference(Constants.PREF_REFRESH_USER_SETTINGS).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				// A new task is made per click, since an AsyncTask instance can run only once, and
				// the request leaves the main thread.
				new RefreshUserSettingsTask().execute();
				return true;
			}
		});

		findPreference(Constants.PREF_CLEAR_CACHE).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				ApiResponseTable table = new ApiResponseTable(AccountSettingsActivity.this);
				table.deleteAll();
				// Each click opens its own table, deletes every row and disposes of it at once.
				table.dispose();
				Toast.makeText(AccountSettingsActivity.this, R.string.toast_cache_cleared, Toast.LENGTH_SHORT).show();
				return true;
			}
		});

		findPreference(Constants.PREF_LOGOUT_USER).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				new AlertDialog.Builder(AccountSettingsActivity.this).setMessage(R.string.logout_confirmation_question)
						.setNegativeButton(R.string.button_cancel, null)
						.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// The session is cleared before the login screen starts, so
								// LoginActivity finds no signed-in user; the test below checks
								// that it stays on its form.
								MyApplication.getInstance().logOut();
								// back to the sign-in screen, with no signed-in screen left behind it
								Intent intent = new Intent(AccountSettingsActivity.this, LoginActivity.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
								startActivity(intent);
								finish();
							}
						}).create().show();
				return true;
			}
		});
	}

	/**
	 * Summaries come from MyApplication rather than stored preference values, so they show
	 * whatever sign-in or the last refresh stored there.
	 */
	private void showUnitsOfMeasure() {
		MyApplication app = MyApplication.getInstance();
		findPreference(Constants.PREF_CURRENCY).setSummary(app.getCurrency());
		findPreference(Constants.PREF_DISTANCE_MEASUREMENT_UNIT).setSummary(app.getDistanceMeasurementUnit().getDescription());
		findPreference(Constants.PREF_FLUID_MEASUREMENT_UNIT).setSummary(app.getFluidMeasurementUnit().getDescription());
	}

	private class RefreshUserSettingsTask extends AsyncTask<Void, Void, ServiceResponse> {
		@Override
		protected ServiceResponse doInBackground(Void... params) {
			return new UserApi().getUserSettings(MyApplication.getInstance().getCurrentUserId());
		}

		@Override
		protected void onPostExecute(ServiceResponse response) {
			// onPostExecute runs on the main thread, so summaries and toasts can be touched here;
			// on failure nothing is stored and the units shown stay as they were.
			if (response.isSuccess()) {
				// stored as sign-in stores them
				UserSettings userSettings = (UserSettings)response.result;
				MyApplication app = MyApplication.getInstance();
				app.setCurrency(userSettings.CurrencyCode);
				app.setDistanceMeasurementUnit(userSettings.UnitOfMeasureDistanceId);
				app.setFluidMeasurementUnit(userSettings.UnitOfMeasureFluidId);
				showUnitsOfMeasure();
				Toast.makeText(AccountSettingsActivity.this, R.string.toast_user_settings_updated, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(AccountSettingsActivity.this, response.getErrorMessage(), Toast.LENGTH_LONG).show();
			}
		}
	}
}
