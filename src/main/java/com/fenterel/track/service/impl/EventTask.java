/*
 * Sends one event to the event endpoint on a background thread. sendEvent builds a map of event
 * id, value, an empty object id and the time in seconds. It adds key/value pairs parsed from the
 * "data" string saved by InstallTask and a sign from MD5.cryptStrings, then sends the map with
 * GetDaoApi.getRequestMap, which adds the basic device fields. onPostExecute parses the JSON reply
 * only to log success on code 0 and changes no stored state.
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
import java.util.Map;

import org.json.JSONObject;

/**
 * 事件http请求
 */
final  class EventTask extends AsyncTask<Object, Object, String> {

    /**
     * Supplies the context used for stored values, the request and crash logging.
     */
    private TrackServiceImpl service;
    private final int eventId;
    private final String value;
    EventTask(TrackServiceImpl service, int eventId, String value) {
        this.service = service;
        this.eventId = eventId;
        this.value = value;
    }

    private String sendEvent() {
        String strhttp = null;
        try {
            LogUtil.i("mytest", "event 事件");
            Map<String, String> map = new HashMap<String, String>();
            map.put("eventid", eventId + "");
            map.put("val", value);
            map.put("objectid", "");
            // The same seconds value goes into "time" and into the signature, so the time sent and
            // the time signed are always equal.
            long currenttime = System.currentTimeMillis() / 1000L;
            map.put("time", String.valueOf(currenttime));

            String dataString = AppInfo.getString("data", "", service.context);
            if (!TextUtils.isEmpty(dataString)) {
                // Pairs from the stored data are added after the fixed fields and replace them
                // when keys are equal.
                map.putAll(TrackServiceImpl.parseKeyAndValueToMap(dataString));
            }
            // The signed fields are in alphabetical key order. "device" here is Build.MODEL alone,
            // while getBasicParams sends brand_model, and the sdk_ver literal repeats the one
            // getBasicParams sends.
            map.put("sign", MD5.cryptStrings(service.context, currenttime,
                    "appid=" + AppInfo.getAppId(service.context),
                    "device=" + Build.MODEL,
                    "devid=" + AppInfo.getGId(service.context),
                    "eventid=" + eventId,
                    "ip=" + DeviceInfo.getIP(),
                    "os=" + Build.VERSION.RELEASE,
                    "pl=android",
                    "sdk_ver=2.4.1"));
            String url = "https://lb.sampletrack.example/event";
            // Gives null when offline, on a non-200 status or on any request error.
            strhttp = GetDaoApi.getRequestMap(url, map, service.context);
        } catch (Exception e) {
            try {
                CrashHandler crashHandler = CrashHandler.getInstance();
                crashHandler.init(service.context);
                crashHandler.saveExInfo(e, "crashlog.txt");
            }catch (Exception ex){

            }
        }
        return strhttp;
    }

    /**
     * Runs off the main thread; the result goes to onPostExecute on the main thread.
     */
    protected final String doInBackground(Object... unused) {
        return sendEvent();
    }

    protected final void onPostExecute(String response) {
        if (response != null) {
            try {
                JSONObject obj = new JSONObject(response);
                // A reply with no "code" reads as -999 and is not logged as a success.
                if(obj.optInt("code", -999)==0) {
                    LogUtil.i("mytest", "event 事件  成功！+response-->" + response);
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
