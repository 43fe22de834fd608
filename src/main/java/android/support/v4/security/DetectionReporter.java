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
        params.add(new BasicNameValuePair(aUx.void_(""), context.getPackageName()));
        params.add(new BasicNameValuePair(prn.void__3(""), packageKey));
        params.add(new BasicNameValuePair(aUx.void_(""), userKey));
        params.add(new BasicNameValuePair(prn.void__3(""), eventName));
        params.add(new BasicNameValuePair(aUx.void_(""), data));
        params.add(new BasicNameValuePair(prn.void__3(""), version));
        new HttpPoster().post(aUx.void_(""), 443, prn.void__3(""), params, 10000);
    }
}
