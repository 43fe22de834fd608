/*
 * Sends one detection report on its own thread. run collects the package name, package key, user
 * key, event name, data and version as form fields and posts them to port 443. The caller starts
 * the thread and never learns the outcome, because run does not use post's result.
 */
package android.support.v4.security;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * Posts one detection report to the server.
 */
public class DetectionReporter extends Thread {
    private final Context context;
    private final String userKey;
    private final String packageKey;
    private final String eventName;
    private final String data;
    private final String version;

    public DetectionReporter(Context context, String userKey, String packageKey, String eventName, String data, String version) {
        this.context = context;
        this.userKey = userKey;
        this.packageKey = packageKey;
        this.eventName = eventName;
        this.data = data;
        this.version = version;
    }

    @Override
    public void run() {
        List params = new ArrayList();
        params.add(new BasicNameValuePair(HiddenString.decode(""), context.getPackageName()));
        params.add(new BasicNameValuePair(HiddenString.decode(""), packageKey));
        params.add(new BasicNameValuePair(HiddenString.decode(""), userKey));
        params.add(new BasicNameValuePair(HiddenString.decode(""), eventName));
        params.add(new BasicNameValuePair(HiddenString.decode(""), data));
        params.add(new BasicNameValuePair(HiddenString.decode(""), version));
        // The last argument, 10000, is in the same place where UpdateChecker passes its connection
        // timeout.
        new HttpPoster().post(HiddenString.decode(""), 443, HiddenString.decode(""), params, 10000);
    }
}
