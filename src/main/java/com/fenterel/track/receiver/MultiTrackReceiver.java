/*
 * Handles a referrer broadcast. If the decoded referrer contains the marker text and no click id
 * is stored yet, it saves that click id. It then relays the same intent to every other receiver in
 * this app that is registered for the same action, so those receivers still get it. Any exception
 * is written to a crash log file through CrashHandler.
 */
package com.fenterel.track.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.fenterel.track.common.AppInfo;
import com.fenterel.track.util.CrashHandler;
import com.fenterel.track.util.LogUtil;

import java.net.URLDecoder;

/**
 * for multi receiver to receive trace data: passes the referrer on to the app's other receivers of it
 */
public class MultiTrackReceiver extends BroadcastReceiver {

	public MultiTrackReceiver() {

	}

	@Override
	public void onReceive(Context context, Intent intent) {
		try {

			// A missing "referrer" extra makes decode throw, which sends control to the crash-log
			// path and also skips the forwarding below.
			String referrer = URLDecoder.decode(intent.getStringExtra("referrer"), "utf-8");
			if (referrer != null && referrer.contains("sampletrack")) {
				String value = AppInfo.getString("DataClickId", null, context);
				// Only the first click id is kept, and later referrers never overwrite it.
				if (value == null) {
					int index = referrer.indexOf("|");
					// For "tm_clickid=abc|x" this takes "tm_clickid=abc" and saves "abc". Without
					// a "|", indexOf gives -1, substring throws and the catch handles it.
					String clickidKey = referrer.substring(0, index).replaceAll("tm_clickid=", "");
					AppInfo.saveString("DataClickId", clickidKey, context);
					LogUtil.i("mytest", "save:clickid=" + clickidKey);
				}
			}

			if (referrer != null && intent != null) {
				// setPackage limits the lookup to this app's own receivers for the incoming
				// action.
				for (ResolveInfo info : context.getPackageManager().queryBroadcastReceivers(
						new Intent(intent.getAction()).setPackage(context.getPackageName()), 0)) {
					// Skipping this class by name keeps the receiver from sending the broadcast
					// back to itself.
					if (!info.activityInfo.name.equals(getClass().getName())) {
						context.sendBroadcast(new Intent(intent).setClassName(context, info.activityInfo.name));
					}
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
