/*
 * Launches LoginActivity with the package's launch intent, makes it visible and lets its work
 * settle. It then draws the window's decor view into a bitmap of the same size and saves it as a
 * PNG, printing which activity was shown.
 */
package com.veldevan.mzoneformanager;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start (mvn -Pstart test): with the fleet API stand-in running, launches the manifest's launcher
 * activity as Android would and writes a screenshot of its screen to target/screenshot.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestBase {

	@Test
	public void start() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		// visible attaches the window so that the decor view has a size to draw.
		Activity activity = Robolectric.buildActivity(LoginActivity.class, launch).setup().visible().get();
		settle();

		View screen = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		// NATIVE graphics mode makes this draw real pixels into the bitmap.
		screen.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream("target/screenshot.png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Fleet Manager started: " + activity.getClass().getSimpleName() + ", screen in target/screenshot.png");
	}
}
