/*
 * Gives every app test one local fleet API server per test class, started from system-property
 * paths for its data and keystore. It also gives an AsyncTask executor that holds tasks until
 * settle runs them. Tests drive the app through signIn and settle, which alternate the main looper
 * and the background queue so a request, its callback and any follow-up requests all finish.
 * Recorded requests are cleared before each test so request counts start at zero.
 */
package com.veldevan.mzoneformanager;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import fleetapi.FleetApiServer;

import java.io.File;
import java.time.Duration;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Runs the app under Robolectric against the fleet API stand-in (stubs/) on https://localhost. Conscrypt is off: as
 * the first security provider it breaks the JDK's TLS that the stand-in serves with.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public abstract class AppTestBase {
	protected static final String USER = "manager";
	protected static final String PASSWORD = "secret";
	protected static FleetApiServer server;

	/**
	 * One paused executor per test instance, installed by holdBackgroundTasks.
	 */
	private final PausedExecutorService background = new PausedExecutorService();

	@BeforeClass
	public static void startServer() throws Exception {
		// The fleetapi.data and fleetapi.keystore system properties must be set, or new File
		// receives null and throws.
		server = FleetApiServer.start(new File(System.getProperty("fleetapi.data")), USER, PASSWORD,
				new File(System.getProperty("fleetapi.keystore")));
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/** Serves other data or another password, as when the server changes; stopServer and startServer restore it. */
	protected static void restartServer(File data, String password) throws Exception {
		server.stop();
		server = FleetApiServer.start(data, USER, password, new File(System.getProperty("fleetapi.keystore")));
	}

	@Before
	public void holdBackgroundTasks() {
		ShadowPausedAsyncTask.overrideExecutor(background);
		server.clearRequests();
	}

	/** Runs the AsyncTasks and the main looper (animations included) until neither has work left. */
	protected void settle() {
		// At most 50 rounds of one second of looper time, so work that keeps queuing more cannot
		// hang a test; the method then returns with work left.
		for (int i = 0; i < 50; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			// The looper is idled first, so main-thread callbacks that queue further tasks have
			// run before the check.
			if (!background.hasQueuedTasks())
				return;
			background.runAll();
		}
	}

	/** Signs in through the launcher activity's form, as a user does. */
	protected LoginActivity signIn(String password) {
		// A fresh LoginActivity on each call; the caller reads the activity it started from its
		// shadow.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText)login.findViewById(R.id.server)).setText("localhost");
		((EditText)login.findViewById(R.id.username)).setText(USER);
		((EditText)login.findViewById(R.id.password)).setText(password);
		login.findViewById(R.id.login).performClick();
		// The sign-in request and its result must finish before the activity is handed back.
		settle();
		return login;
	}
}
