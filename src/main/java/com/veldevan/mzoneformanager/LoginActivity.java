/*
 * Collects server, username and password, checks them against the web service in a background
 * task, and on success stores the user's settings and vehicle groups before moving to
 * MainActivity. loginUser reads the form, copies the credentials into MyApplication's temporary
 * fields and starts UserLoginTask. While mAuthTask is non-null a second attempt is ignored. A user
 * who last logged in within 7 days skips the form entirely, while an older login is retried
 * automatically with the saved credentials. Failure or cancellation brings the form back.
 */
package com.veldevan.mzoneformanager;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.newrelic.agent.android.NewRelic;
import com.veldevan.mzoneformanager.apiclient.ServiceResponse;
import com.veldevan.mzoneformanager.apiclient.UserApi;
import com.veldevan.mzoneformanager.apiclient.VehicleApi;
import com.veldevan.mzoneformanager.dal.VehicleGroupsTable;
import com.veldevan.mzoneformanager.entities.EntityList;
import com.veldevan.mzoneformanager.entities.User;
import com.veldevan.mzoneformanager.entities.UserSettings;
import com.veldevan.mzoneformanager.entities.VehicleGroup;

import java.util.UUID;

import org.joda.time.DateTime;
import org.joda.time.Days;

/**
 * A login screen that offers login via server, username and password.
 */
public class LoginActivity extends Activity
{
	/**
	 * Non-null only while a login runs; onPostExecute and onCancelled reset it to null, and onStop
	 * cancels it.
	 */
	private UserLoginTask mAuthTask = null;

	/**
	 * Captured when a login attempt starts; the background task compares them with the stored
	 * values and saves them on success.
	 */
	private String server;
	private String username;
	private String password;

	// UI references.
	private EditText mServerView;
	private EditText mUsernameView;
	private EditText mPasswordView;
	private View mLoginFormView;
	private View mLoginStatusView;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Crashlytics.start(this);
		NewRelic.withApplicationToken("YOUR_NEWRELIC_APP_TOKEN").start(this.getApplication());

		setContentView(R.layout.activity_login);

		// Set up the login form.
		mServerView = (EditText)findViewById(R.id.server);
		mUsernameView = (EditText)findViewById(R.id.username);
		mPasswordView = (EditText)findViewById(R.id.password);

		mLoginFormView = findViewById(R.id.login_form);
		mLoginStatusView = findViewById(R.id.login_status);

		MyApplication appState = MyApplication.getInstance();

		if (appState.getIsUserLoggedIn())
		{
			// if user is logged in and last login date > 7 days, login again,
			// else continue directly to main activity
			DateTime lastLoginDate = appState.getLastLoginDate();
			// daysBetween counts whole days, so a login 7 days and some hours ago gives 7 and goes
			// straight to MainActivity; only 8 or more whole days trigger a new login.
			int days = Days.daysBetween(lastLoginDate, DateTime.now()).getDays();
			if (days > 7)
			{
				// The default server is kept out of the field so it appears only as the hint; an
				// empty field falls back to it in loginUser.
				if (! appState.getServer().equalsIgnoreCase("us.mzoneweb.net"))
				{
					mServerView.setText(appState.getServer());
				}
				mUsernameView.setText(appState.getUsername());
				mPasswordView.setText(appState.getPassword());
				loginUser();
			}
			else
			{
				Intent i = new Intent(this, MainActivity.class);
				this.startActivity(i);
				this.finish();
			}
		}

		ActionBar actionBar = getActionBar();
		actionBar.hide();

		mServerView.setHint("us.mzoneweb.net");
		String serverName = appState.getServer();
		if (serverName != null)
		{
			if (! serverName.equalsIgnoreCase("us.mzoneweb.net"))
			{
				mServerView.setText(serverName);
			}
		}

		mPasswordView.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent)
			{
				// IME_NULL covers the Enter key as well as the keyboard's Done action.
				if (id == EditorInfo.IME_ACTION_DONE || id == EditorInfo.IME_NULL)
				{
					loginUser();
					return true;
				}
				return false;
			}
		});

		findViewById(R.id.login).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				loginUser();
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);
		MenuInflater i = getMenuInflater();
		i.inflate(R.menu.login, menu);

		return true;
	}

	@Override
	public void onStop()
	{
		super.onStop();
		// Cancelling lets onCancelled clear mAuthTask and restore the form once the background
		// work returns.
		if (mAuthTask != null)
			mAuthTask.cancel(true);
	}

	/**
	 * Attempts to sign in with the account specified by the login form. If username or password is missing, an error
	 * is shown and no actual login attempt is made.
	 */
	public void loginUser()
	{
		if (mAuthTask != null)
		{
			return; // already logging in
		}

		// Store values at the time of the login attempt.
		server = mServerView.getText().toString();
		if (TextUtils.isEmpty(server))
		{
			// An empty server field means the default server, the same value shown as the hint.
			server = "us.mzoneweb.net";
		}

		username = mUsernameView.getText().toString();
		password = mPasswordView.getText().toString();

		// Check that username and password are entered.
		if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password))
		{
			new AlertDialog.Builder(this).setMessage(R.string.login_error_credentials_missing)
					.setNeutralButton(R.string.button_ok, null).create().show();
		}
		else
		{
			// hide virtual keyboard
			InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(mPasswordView.getWindowToken(), 0);

			// Show a progress spinner, and kick off a background task to perform the user login attempt.
			showProgress(true);

			// credentials used by the web service calls of the login task
			MyApplication appState = MyApplication.getInstance();
			// Set before the task is started, so the values are in place before doInBackground
			// runs.
			appState.tempServer = server;
			appState.tempUsername = username;
			appState.tempPassword = password;

			mAuthTask = new UserLoginTask();
			mAuthTask.execute((Void)null);
		}
	}

	/**
	 * Shows the progress UI and hides the login form.
	 */
	private void showProgress(final boolean show)
	{
		// Both views are made visible first so their fades can run; each listener sets the final
		// GONE or VISIBLE state only when its animation ends.
		int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

		mLoginStatusView.setVisibility(View.VISIBLE);
		mLoginStatusView.animate().setDuration(shortAnimTime).alpha(show ? 1 : 0)
				.setListener(new AnimatorListenerAdapter()
				{
					@Override
					public void onAnimationEnd(Animator animation)
					{
						mLoginStatusView.setVisibility(show ? View.VISIBLE : View.GONE);
					}
				});

		mLoginFormView.setVisibility(View.VISIBLE);
		mLoginFormView.animate().setDuration(shortAnimTime).alpha(show ? 0 : 1)
				.setListener(new AnimatorListenerAdapter()
				{
					@Override
					public void onAnimationEnd(Animator animation)
					{
						mLoginFormView.setVisibility(show ? View.GONE : View.VISIBLE);
					}
				});
	}

	/**
	 * Represents an asynchronous login task used to authenticate the user.
	 */
	public class UserLoginTask extends AsyncTask<Void, Void, ServiceResponse>
	{
		@Override
		protected ServiceResponse doInBackground(Void... params)
		{
			// Three calls run in order, each only if the one before succeeded: user, user
			// settings, vehicle groups. The first failed response is returned unchanged, so
			// onPostExecute gets either the vehicle group response or the error that stopped the
			// chain. Login state is saved as soon as the settings call succeeds, so a later
			// vehicle group failure still leaves the user marked as logged in.
			MyApplication app = MyApplication.getInstance();

			ServiceResponse response = null;

			// try to get user Id
			UserApi userApi = new UserApi();
			response = userApi.getUser();

			if (response.isSuccess())
			{
				User user = (User)response.result;
				app.setUserId(user.Id);

				// get additional user info
				response = userApi.getUserSettings(user.Id);

				if (response.isSuccess())
				{
					UserSettings userSettings = (UserSettings)response.result;
					app.setUserDescription(userSettings.Description); // name to display in navigation drawer
					app.setCurrency(userSettings.CurrencyCode); // currency symbol needed in money calculations
					app.setDistanceMeasurementUnit(userSettings.UnitOfMeasureDistanceId); // needed in distance
																							// calculations
					app.setFluidMeasurementUnit(userSettings.UnitOfMeasureFluidId); // needed in fluid calculations

					// clear stored preferences if user or server has changed
					String oldServer = app.getServer();
					String oldUsername = app.getUsername();
					// Any change of server or username, compared case-sensitively, clears stored
					// preferences before the new credentials are saved; a missing old value counts
					// as a change.
					if (!server.equals(oldServer) || !username.equals(oldUsername))
					{
						app.clearAllPreferences();
					}

					app.setServer(server);
					app.setUsername(username);
					app.setPassword(password);

					app.setIsUserLoggedIn(true);
					app.setLastLoginDate(DateTime.now());
				}
			}

			// vehicle groups, once the user and settings calls have succeeded
			return response.isSuccess() ? new VehicleApi().getVehicleGroups() : response;
		}

		@Override
		protected void onPostExecute(ServiceResponse response)
		{
			// A null mAuthTask means the task was already abandoned, so its result is ignored.
			if (mAuthTask != null)
			{
				mAuthTask = null;
				if (response.isSuccess())
				{
					// The whole list is stored in the local table before the first group is
					// picked, and the table is disposed right after saving.
					VehicleGroupsTable table = new VehicleGroupsTable(LoginActivity.this);
					table.saveVehicleGroups((EntityList)response.result);
					table.dispose();
					
					EntityList<VehicleGroup> vehicleGroups = (EntityList<VehicleGroup>)response.result;
					// An empty list leaves the report vehicle group as it was.
					if (vehicleGroups != null && vehicleGroups.Items.length > 0)
					{
						MyApplication app = MyApplication.getInstance();
						// select the first vehicle group for reports
						UUID id = vehicleGroups.Items[0].Id;

						app.setReportVehicleGroup(id, vehicleGroups.Items[0].Description);
					}

					Intent intent = new Intent(LoginActivity.this, MainActivity.class);
					startActivity(intent);

					finish();
				}
				else
				{
					// The form comes back so the user can correct the input and try again.
					showProgress(false);
					
					AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
					builder.setMessage(response.getErrorMessage()).setNeutralButton(R.string.button_ok,
							new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog, int id)
								{
								}
							}).create().show();
				}
			}
		}

		@Override
		protected void onCancelled()
		{
			// Only the first of the two ending callbacks restores the form.
			if (mAuthTask != null)
			{
				mAuthTask = null;
				showProgress(false);
			}
		}

	}
}
