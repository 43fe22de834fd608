/*
 * Tests the public clients over the engine. GameGuardClient, AppGuardClient and its Service
 * variant report engine errors to a Recorder as "error n". The single-activity hosts finish
 * without a listener, and GameGuardEventParser splits NUL-separated payloads.
 */
package com.callebex.security;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Service;

import com.callebex.security.AppGuard.AppGuardClient;
import com.callebex.security.AppGuard.AppGuardClient4Service;
import com.callebex.security.AppGuard.AppGuardSingleActivity;
import com.callebex.security.GameGuard.GameGuardClient;
import com.callebex.security.GameGuard.GameGuardEventParser;
import com.callebex.security.GameGuard.GameGuardUnitySingleActivity;
import com.ralvitec.heartcastle.GcmIntentService;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The clients as a game or app drives them; hidden strings stop them on the engine's own errors. */
@RunWith(RobolectricTestRunner.class)
public class GuardClientTest {

  private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
  private final Recorder listener = new Recorder();

  @Test
  public void gameGuardClientReportsWhyItsSessionDidNotStart() throws Exception {
    // Construction alone already reports error 9.
    GameGuardClient client = new GameGuardClient(activity, listener);
    client.setConnectionTimeout(1000);
    client.setUserId("player");
    // the module's key is hidden: the mandatory module can't be decrypted
    assertEquals(Arrays.asList("error 9"), listener.heard);

    // The first resume adds errors 5 and 8 and leaves the client uninitialized.
    client.resume();
    // the app key's meta-data name is hidden, then the session's digest name
    assertEquals(Arrays.asList("error 9", "error 5", "error 8"), listener.heard);
    assertFalse(client.isInitialized());

    // Further pause, resume and cleanup add no errors; the version is empty and command returns 0.
    client.pause();
    client.resume();
    client.cleanup();
    assertEquals(3, listener.heard.size());
    assertEquals("", client.getVersion());
    assertEquals(0, client.command(1, new byte[0], new byte[0]));
  }

  @Test
  public void appGuardClientsPassTheEngineWhatTheyAreTold() throws Exception {
    AppGuardClient client = new AppGuardClient(activity, listener);
    // Callbacks given to the client reach the listener as if from the engine, after construction's
    // error 9.
    client.conditionCallback(0, 1, null);
    client.conditionCallback(1, 4, null);
    assertEquals(Arrays.asList("error 9", "event 1", "error 4"), listener.heard);

    // A GcmIntentService instance serves only as the host Service; resume yields the same three
    // errors as the Activity client.
    Service service = Robolectric.setupService(GcmIntentService.class);
    Recorder serviceListener = new Recorder();
    AppGuardClient4Service serviceClient = new AppGuardClient4Service(service, serviceListener);
    serviceClient.resume();
    assertEquals(Arrays.asList("error 9", "error 5", "error 8"), serviceListener.heard);
  }

  @Test
  public void singleActivitiesCloseWhenTheModuleIsMissing() {
    // with no listener, the missing module ends the Activity: the app can't run unprotected
    for (Class<? extends Activity> type : Arrays.asList(AppGuardSingleActivity.class, GameGuardUnitySingleActivity.class)) {
      // setup runs the lifecycle through resume, so each Activity must already be finishing before
      // the controller tears it down.
      ActivityController<? extends Activity> controller = Robolectric.buildActivity(type).setup();
      assertTrue(type.getSimpleName(), controller.get().isFinishing());
      controller.pause().stop().destroy();
    }
  }

  @Test
  public void eventParserSplitsProcessesAndFiles() {
    // Code 1 wraps each NUL-separated string as a Process with its cmdline, code 33 returns the
    // plain strings, and null data gives an empty array.
    byte[] data = "su -c id\0/system/bin/sh".getBytes();
    Object[] processes = GameGuardEventParser.getInstance().parse(2, 1, data);
    assertEquals(2, processes.length);
    assertEquals("su -c id", ((GameGuardEventParser.Process) processes[0]).cmdline);
    assertEquals("/system/bin/sh", ((GameGuardEventParser.Process) processes[1]).cmdline);

    assertArrayEquals(new Object[] {"su -c id", "/system/bin/sh"}, GameGuardEventParser.getInstance().parse(2, 33, data));
    assertEquals(0, GameGuardEventParser.getInstance().parse(2, 6, null).length);
  }
}
