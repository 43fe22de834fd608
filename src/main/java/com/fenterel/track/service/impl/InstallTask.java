/*
 * Reports the install on a background thread and records the outcome. requestInstall sends only
 * the time and a sign, and getRequestMap adds the basic device fields. On reply code 0 or 400,
 * onPostExecute calls TrackServiceImpl.onInstallSucceeded and stores the current time in ms as
 * "installtime", which RetentTask later reads. On code 0 it also stores the reply's "data" string,
 * which the event and retention tasks parse into extra parameters.
 */
package com.fenterel.track.service.impl;

import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import com.fenterel.track.common.AppInfo;
import com.fenterel.track.common.DeviceInfo;
import com.fenterel.track.net.GetDaoApi;
import com.fenterel.track.util.CrashHandler;
import com.fenterel.track.util.LogUtil;
import com.fenterel.track.util.MD5;

import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 发送安装http请求
 */
final class InstallTask extends AsyncTask<Object,Object,String> {

    private TrackServiceImpl service;

    InstallTask(TrackServiceImpl service) {
         this.service = service;
    }

    private String requestInstall() {
        String strhttp = null;
        try {
            LogUtil.i("mytest", "Install 安装");
            HashMap<String, String> maps = new HashMap<String, String>();

            // Time in seconds, used both for "time" and for the signature.
            long currentTime = System.currentTimeMillis() / 1000L;
            maps.put("time", String.valueOf(currentTime));

            // Unlike the event signature, this signed list has no eventid.
            maps.put("sign", MD5.cryptStrings(service.context, currentTime,
                    "appid=" + AppInfo.getAppId(service.context),
                    "device=" + Build.MODEL,
                    "devid=" + AppInfo.getGId(service.context),
                    "ip=" + DeviceInfo.getIP(),
                    "os=" + Build.VERSION.RELEASE,
                    "pl=android",
                    "sdk_ver=2.4.1"));

            String httpUrl = "https://lb.sampletrack.example/install";
            strhttp = GetDaoApi.getRequestMap(httpUrl, maps, service.context);
        } catch (Exception e) {
            try {
                CrashHandler crashHandler = CrashHandler.getInstance();
                crashHandler.init(service.context);
                crashHandler.saveExInfo(e, "crashlog.txt");
            }catch (Exception eex){

            }
        }
        return strhttp;
    }

    @Override
    protected final String doInBackground(Object... unused) {
        return requestInstall();
    }

    @Override
    protected final void onPostExecute(String response) {
        super.onPostExecute(response);
        // A null or empty reply (offline, non-200 or failure) records nothing.
        if (!TextUtils.isEmpty(response)) {
            try {
                JSONObject obj = new JSONObject(response);
                int reccode = obj.optInt("code",-999);
                // 400 is handled like 0 for marking the install and storing the time, but data is
                // saved only on 0.
                if(reccode==0||reccode==400) {
                     TrackServiceImpl.onInstallSucceeded(service.context);

                    // Stored in milliseconds; RetentTask divides it by 1000.
                    AppInfo.saveString("installtime", new Date().getTime() + "", service.context);

                    // getString throws when "data" is absent, which lands in the catch after the
                    // install has already been marked and installtime saved.
                    String data = obj.getString("data");
                    if (!TextUtils.isEmpty(data)&&reccode==0) {
                        AppInfo.saveString("data", data, service.context);
                    }
                    LogUtil.i("mytest", "request succeeded!!!+response-->" + response);
                }
            } catch (Exception e) {
                try {
                    CrashHandler crashHandler = CrashHandler.getInstance();
                    crashHandler.init(service.context);
                    crashHandler.saveExInfo(e, "crashlog.txt");
                } catch (Exception ex) {
                }
            }
        }

    }
}
