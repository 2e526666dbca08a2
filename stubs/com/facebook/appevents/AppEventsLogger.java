/*
 * Stand-in for the Facebook SDK's app events logger: there is no Facebook to report to.
 */
package com.facebook.appevents;

import android.content.Context;

public class AppEventsLogger {

	public static void activateApp(Context context) {
	}

	public static void deactivateApp(Context context) {
	}
}
