// Plain stand-in for the Crashlytics crash reporter: accepts the start call and reports nothing.
package com.crashlytics.android;

import android.content.Context;

public class Crashlytics {

	public static void start(Context context) {
	}
}
