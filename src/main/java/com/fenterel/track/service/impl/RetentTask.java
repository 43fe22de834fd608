/*
 * Sends a retention ping when the service allows it. It reads "installtime", converts it to
 * seconds and sends only if service.isValidTime accepts the install and current times. The request
 * carries the time, a sign and either the stored data pairs or, when the stored data is empty or
 * "{}", a createtime equal to the install seconds. On reply code 0 or 400 it calls
 * onRetentSucceeded and adds one to the stored "retentcount".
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

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 发送活跃 http请求
 */
final class RetentTask extends AsyncTask<Object,Object,String> {

    private TrackServiceImpl service;

    RetentTask(TrackServiceImpl service) {
         this.service = service;
    }

    private String requestRetent() {
        String strhttp = null;
        try {
            LogUtil.i("mytest", "retent留存");
            HashMap<String, String> maps = new HashMap<String, String>();

            long currenttime = System.currentTimeMillis() / 1000L;
            maps.put("time", String.valueOf(currenttime));
            // With no installtime stored, parseLong(null) throws and the crash log is written, so
            // no ping is sent until InstallTask has succeeded. For example, "123456789" ms becomes
            // 123456 s.
            long installtime = Long.parseLong(AppInfo.getString("installtime", null, service.context)) / 1000L;
            String installtimes = installtime + "";

            // When isValidTime rejects the times, null is returned and onPostExecute does nothing.
            if(service.isValidTime(installtime, currenttime)) {
                LogUtil.i("mytest", "validetime do retent~~~~");
            String dataString = AppInfo.getString("data", "", service.context);
            if (!TextUtils.isEmpty(dataString)) {
                try{
                JSONObject obj = new JSONObject(dataString);
                // A stored "{}" parses to length 0 and is replaced by createtime. Data that is not
                // JSON throws, is swallowed and adds neither, and the request is still sent.
                if (obj.length() == 0) {
                    maps.put("createtime", installtimes);
                    LogUtil.i("mytest", "data is onley {} : put createtime instlltime");
                } else {
                    maps.putAll(TrackServiceImpl.parseKeyAndValueToMap(dataString));
                    LogUtil.i("mytest", "data~~~~" + dataString);
                }
                }catch (Exception e){
                }
            } else {
                // With no stored data, the install time in seconds is sent as createtime.
                maps.put("createtime", installtimes);
                LogUtil.i("mytest", "data is null : put createtime instlltime");
            }

            // Signed fields match the install request's, with no eventid.
            maps.put("sign", MD5.cryptStrings(service.context, currenttime,
                    "appid=" + AppInfo.getAppId(service.context),
                    "device=" + Build.MODEL,
                    "devid=" + AppInfo.getGId(service.context),
                    "ip=" + DeviceInfo.getIP(),
                    "os=" + Build.VERSION.RELEASE,
                    "pl=android",
                    "sdk_ver=2.4.1"));

            String url = "https://lb.sampletrack.example/retent";
            strhttp = GetDaoApi.getRequestMap(url, maps, service.context);
            } else {
                LogUtil.i("mytest", "invalidetime no retent!!!!!!");
            }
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
        return requestRetent();
    }

    @Override
    protected final void onPostExecute(String response) {
        super.onPostExecute(response);
        if (response != null) {
            try {
                JSONObject obj = new JSONObject(response);
                // Both 0 and 400 count as a completed retention.
                if(obj.optInt("code", -999)==0||obj.optInt("code", -999)==400) {
                    LogUtil.i("mytest", "retent留存  成功！+response-->" + response);
                    TrackServiceImpl.onRetentSucceeded(service.context);
                    String retentcountstr = AppInfo.getString("retentcount", "0", service.context);

                        int retentcount = 0;
                    try {
                        // An unparseable stored count falls back to 0, so it becomes "1" after the
                        // increment; "2" becomes "3".
                        retentcount = Integer.parseInt(retentcountstr);
                    } catch (Exception e) {

                    }
                    retentcount++;
                    AppInfo.saveString("retentcount", retentcount + "", service.context);
                    LogUtil.i("mytest", "request succeeded retentCount:" + retentcount);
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
