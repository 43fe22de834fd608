/*
 * Reads the app id from the manifest's meta-data and keeps strings in one private
 * SharedPreferences file. getGId builds a stored device id on getString and saveString, and every
 * caller's keys share that file.
 */
package com.fenterel.track.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.UUID;

/**
 * 应用信息：应用id（manifest 的 meta-data "TRACK_APPID"）、设备id，以及保存在 SharedPreferences 的数据。
 */
public class AppInfo {

	private static final String PREFS = "fenterel_track";

	/**
	 * 应用id，取自 manifest 的 meta-data
	 */
	public static String getAppId(Context context) throws PackageManager.NameNotFoundException {
		ApplicationInfo info = context.getPackageManager().getApplicationInfo(
				context.getPackageName(), PackageManager.GET_META_DATA);
		// Returns null only when the application has no meta-data bundle; a bundle without
		// TRACK_APPID gives the string "null" through String.valueOf.
		return info.metaData == null ? null : String.valueOf(info.metaData.get("TRACK_APPID"));
	}

	/**
	 * 设备id，第一次生成后保存
	 */
	public static String getGId(Context context) {
		String gid = getString("gid", null, context);
		// The UUID is generated once and stored, so later calls return the same id until the app's
		// data is cleared.
		if (gid == null) {
			gid = UUID.randomUUID().toString();
			saveString("gid", gid, context);
		}
		return gid;
	}

	public static String getString(String key, String defaultValue, Context context) {
		return prefs(context).getString(key, defaultValue);
	}

	public static void saveString(String key, String value, Context context) {
		prefs(context).edit().putString(key, value).commit();
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}
