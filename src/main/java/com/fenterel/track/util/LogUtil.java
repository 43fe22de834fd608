/*
 * Writes info-level messages to the Android log under the tag "track", unless the caller passes
 * its own tag.
 */
package com.fenterel.track.util;

import android.util.Log;

public class LogUtil {

	private static final String TAG = "track";

	public static void i(String msg) {
		i(TAG, msg);
	}

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}
}
