package com.veldevan.mzoneformanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.joda.time.DateTime;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class LoginActivityTest extends AppTestBase {

	@Test
	public void launcherShowsTheSignInForm() {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		LoginActivity login = (LoginActivity)Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
		System.out.println("NOW " + DateTime.now() + " " + System.currentTimeMillis());

		assertEquals(View.VISIBLE, login.findViewById(R.id.login_form).getVisibility());
		assertTrue(login.findViewById(R.id.login).isShown());
	}

	@Test
	public void signInStoresTheUserAndOpensMain() {
		LoginActivity login = signIn(PASSWORD);
		MyApplication app = MyApplication.getInstance();
		System.out.println(server.requests());
		assertEquals("localhost", app.getServer());
		assertEquals("EUR", app.getCurrency());
		assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}
}
