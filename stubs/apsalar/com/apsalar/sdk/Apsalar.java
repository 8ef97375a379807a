/*
 * Stand-in for the Apsalar analytics SDK, which is not available to this build. It keeps the one
 * call the app makes, event(String), and only writes the event name to the log.
 */
package com.apsalar.sdk;

import android.util.Log;

public class Apsalar {

	private static final String TAG = "Apsalar";

	public static void event(String name) {
		Log.i(TAG, "event: " + name);
	}
}
