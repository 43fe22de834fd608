package com.fenterel.track.service.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.fenterel.track.common.AppInfo;
import com.fenterel.track.net.GetDaoApi;
import com.fenterel.track.receiver.MultiTrackReceiver;
import com.fenterel.track.receiver.TrackReceiver;
import com.sampletrack.server.TrackServer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import testutil.Await;

/** The install tracker against the tracking server's stand-in, reached by its name. */
@RunWith(RobolectricTestRunner.class)
public class TrackTest {

  /**
   * Seconds in one day (24 × 60 × 60), because isValidTime takes times in seconds and install
   * times are shifted by whole days.
   */
  private static final long DAY = 86400L;

  private final Application context = RuntimeEnvironment.getApplication();
  private final TrackServiceImpl service = new TrackServiceImpl(context);
  private TrackServer server;

  @Before
  public void startServer() throws Exception {
    // A fresh server per test starts with no installed devices and no recorded requests, so index
    // 0 of requests() is the test's first request. Port 443 is the default HTTPS port, so https
    // URLs with no port reach it.
    server = new TrackServer(443);
  }

  @After
  public void stopServer() {
    // Frees port 443 so that the next test's server can bind it again.
    server.stop();
  }

  private List<Map<String, String>> requests() {
    return server.getRequests();
  }

  private static Intent referrer(String referrer) {
    // Builds the Play Store install-referrer broadcast that both receivers take, with the raw
    // referrer text under "referrer".
    return new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", referrer);
  }

  @Test
  public void receiversKeepTheTrackersClickId() {
    // A referrer with no tm_clickid leaves DataClickId unset.
    new TrackReceiver().onReceive(context, referrer("utm_source=other"));
    assertNull(AppInfo.getString("DataClickId", null, context));

    // This referrer is URL-encoded (%3D is "=", %7C is "|"). The receiver decodes it and stores
    // c42, the value between "=" and "|".
    new TrackReceiver().onReceive(context, referrer("tm_clickid%3Dc42%7Csampletrack"));
    assertEquals("c42", AppInfo.getString("DataClickId", null, context));
    // A later referrer does not replace the click id already stored, so c42 stays.
    new TrackReceiver().onReceive(context, referrer("tm_clickid=c43|sampletrack"));
    assertEquals("c42", AppInfo.getString("DataClickId", null, context));
  }

  @Test
  public void multiReceiverKeepsTheClickIdAndPassesTheBroadcastOn() {
    new MultiTrackReceiver().onReceive(context, referrer("tm_clickid=c7|sampletrack"));
    assertEquals("c7", AppInfo.getString("DataClickId", null, context));
    // on to the manifest's other receiver of the referrer, not back to itself
    List<Intent> sent = shadowOf(context).getBroadcastIntents();
    // Exactly one broadcast is sent, addressed explicitly to TrackReceiver, and it carries the
    // referrer unchanged.
    assertEquals(1, sent.size());
    assertEquals(TrackReceiver.class.getName(), sent.get(0).getComponent().getClassName());
    assertEquals("tm_clickid=c7|sampletrack", sent.get(0).getStringExtra("referrer"));
  }

  @Test
  public void installIsReportedOnceThenTheDaysRetention() throws Exception {
    // Stores the click id as a receiver would, so that the install report carries it.
    AppInfo.saveString("DataClickId", "c42", context);
    service.start();
    // "data" is stored once /install succeeds, so waiting for it waits for the background install
    // request.
    Await.until(() -> AppInfo.getString("data", null, context) != null);
    Map<String, String> install = requests().get(0);
    assertEquals("/install", install.get("path"));
    assertEquals("heartcastle", install.get("appid"));
    assertEquals("c42", install.get("clickid"));
    // The server echoes clickid in its data object. The service stores that object as key/value
    // text, which parseKeyAndValueToMap reads back.
    assertEquals("c42", TrackServiceImpl.parseKeyAndValueToMap(AppInfo.getString("data", null, context)).get("clickid"));
    assertTrue(AppInfo.getString("installtime", null, context) != null);

    // installed yesterday: today's retention is reported, once
    long yesterday = System.currentTimeMillis() - DAY * 1000L;
    AppInfo.saveString("installtime", String.valueOf(yesterday), context);
    service.start();
    Await.until(() -> "1".equals(AppInfo.getString("retentcount", null, context)));
    // Index 1 being /retent shows that the second start sent no new /install.
    Map<String, String> retent = requests().get(1);
    assertEquals("/retent", retent.get("path"));
    // The server's installid is its count of installed devices, which is 1 after this test's
    // single install.
    assertEquals("1", retent.get("installid"));
    service.start();
    // A fixed sleep is used because the check is that nothing more is sent; a third start on the
    // same day leaves the count at two requests.
    Thread.sleep(300);
    assertEquals(2, requests().size());
  }

  @Test
  public void eventsReachTheServerWithTheirIdsAndSign() throws Exception {
    service.sendEvent(12, "level5");
    service.sendObjectEvent("sword", 13, "bought");
    Await.until(() -> requests().size() == 2);
    // The two events are keyed by eventid, so the checks do not depend on the order in which the
    // requests arrive.
    Map<String, Map<String, String>> byEvent = new HashMap<String, Map<String, String>>();
    for (Map<String, String> request : requests()) {
      byEvent.put(request.get("eventid"), request);
    }
    assertEquals("level5", byEvent.get("12").get("val"));
    assertEquals("sword", byEvent.get("13").get("objectid"));
    assertEquals(32, byEvent.get("13").get("sign").length());
  }

  @Test
  public void retentionCountsOnALaterDayOncePerDay() {
    long now = System.currentTimeMillis() / 1000L;
    // The pair is (install time, now) in seconds. An install at this moment does not count. One a
    // day earlier counts until onRetentSucceeded records today's retention, and after that it no
    // longer counts.
    assertFalse(service.isValidTime(now, now));
    assertTrue(service.isValidTime(now - DAY, now));
    TrackServiceImpl.onRetentSucceeded(context);
    assertFalse(service.isValidTime(now - DAY, now));
  }

  @Test
  public void daoHelpersReturnTheServersAnswerAndNullWithoutNetwork() {
    Map<String, String> params = new HashMap<String, String>();
    params.put("eventid", "1");
    params.put("time", "1");
    params.put("sign", "s");
    // The server answers {"code":0} on /event only when appid, devid, time, sign and eventid all
    // arrive.
    assertEquals("{\"code\":0}", GetDaoApi.getRequestMap("https://lb.sampletrack.example/event", params, context));
    params.put("appid", "a");
    params.put("devid", "d");
    assertEquals("{\"code\":0}", GetDaoApi.postRequestMap("https://lb.sampletrack.example/event", params, context));
    // This device never installed on this test's server, so /retent answers code 2.
    assertTrue(GetDaoApi.getRequestMap("https://lb.sampletrack.example/retent", params, context).contains("\"code\":2"));

    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    // Marks every network as disconnected. After that, both helpers return null.
    for (NetworkInfo info : cm.getAllNetworkInfo()) {
      shadowOf(cm).setNetworkInfo(info.getType(), ShadowNetworkInfo.newInstance(
          NetworkInfo.DetailedState.DISCONNECTED, info.getType(), 0, true, NetworkInfo.State.DISCONNECTED));
    }
    assertNull(GetDaoApi.getRequestMap("https://lb.sampletrack.example/event", params, context));
    assertNull(GetDaoApi.postRequestMap("https://lb.sampletrack.example/event", params, context));
  }
}
