/*
 * Reports installs, daily retention and events, each through a task that start or a send method
 * creates and executes. Progress lives in AppInfo's preferences. The "installed" flag, which
 * onInstallSucceeded sets, switches start from install reports to retention reports, and
 * "retentday" holds the last day stored by onRetentSucceeded.
 */
package com.fenterel.track.service.impl;

import android.content.Context;

import com.fenterel.track.common.AppInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 统计服务：安装、留存、事件上报。
 */
public class TrackServiceImpl {

	final Context context;

	public TrackServiceImpl(Context context) {
		this.context = context;
	}

	/**
	 * 应用启动时调用：安装成功之前上报安装，之后上报当天的留存
	 */
	public void start() {
		// Until the flag is stored, every start reports the install again.
		if (AppInfo.getString("installed", null, context) == null) {
			new InstallTask(this).execute();
		} else {
			new RetentTask(this).execute();
		}
	}

	public void sendEvent(int eventId, String value) {
		new EventTask(this, eventId, value).execute();
	}

	public void sendObjectEvent(String objectId, int eventId, String value) {
		new ObjectEventTask(this, objectId, eventId, value).execute();
	}

	/**
	 * 保存的 data（JSON 对象）转成字符串 Map
	 */
	static Map<String, String> parseKeyAndValueToMap(String data) throws JSONException {
		JSONObject obj = new JSONObject(data);
		Map<String, String> map = new HashMap<String, String>();
		Iterator<String> keys = obj.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			map.put(key, obj.getString(key));
		}
		return map;
	}

	static void onInstallSucceeded(Context context) {
		AppInfo.saveString("installed", "1", context);
	}

	static void onRetentSucceeded(Context context) {
		AppInfo.saveString("retentday", day(System.currentTimeMillis() / 1000L), context);
	}

	/**
	 * 留存只在安装之后的日子里算，每天一次（时间以秒计）
	 */
	boolean isValidTime(long installTime, long currentTime) {
		String today = day(currentTime);
		// yyyy-MM-dd is fixed-width and zero-padded, so string order is calendar order in the
		// default time zone. A report passes only on a day after the install day that also differs
		// from the stored retentday, so there is at most one per day.
		return today.compareTo(day(installTime)) > 0
				&& !today.equals(AppInfo.getString("retentday", null, context));
	}

	private static String day(long seconds) {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(seconds * 1000L));
	}
}
