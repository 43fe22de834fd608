/*
 * Stores the install click id from a referrer broadcast. The decoded referrer must contain the
 * marker text, and only when no click id has been saved is the text before its first "|", with
 * "tm_clickid=" removed, saved for later requests. Unlike MultiTrackReceiver it does not forward
 * the intent, and any failure goes to the crash log.
 */
package com.fenterel.track.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fenterel.track.common.AppInfo;
import com.fenterel.track.util.CrashHandler;
import com.fenterel.track.util.LogUtil;

import java.net.URLDecoder;

public class TrackReceiver extends BroadcastReceiver {

	public TrackReceiver() {

	}

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			LogUtil.i("mytest", "|receivereferer:");
			// A missing "referrer" extra makes decode throw, so the intent ends in the crash-log
			// path.
			String referrer = URLDecoder.decode(intent.getStringExtra("referrer"), "utf-8");
			LogUtil.i("mytest", "receivereferer:" + referrer);
			if (referrer != null && referrer.contains("sampletrack")) {
				String value = AppInfo.getString("DataClickId", null, context);
				if (value == null) {
					int index = referrer.indexOf("|");
					// "tm_clickid=abc|x" is saved as "abc"; a referrer with no "|" makes substring
					// throw.
					String clickidKey = referrer.substring(0, index).replaceAll("tm_clickid=", "");
					AppInfo.saveString("DataClickId", clickidKey, context);
					LogUtil.i("mytest", "save:clickid=" + clickidKey);
				}
			}
		} catch (Exception e) {
            try {
                CrashHandler crashHandler = CrashHandler.getInstance();
                crashHandler.init(context);
                crashHandler.saveExInfo(e, "crashlog.txt");
            } catch (Exception ex) {
            }
		}
	}
}
