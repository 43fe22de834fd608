/*
 * Tests GameGuardEngine's callbacks: categories 0, 1 and 2 reach the Recorder as "event n", "error
 * n" and "detected g", where g is mapEventToGroup's group for the code. A mask given to
 * startSession selects the reported codes. Until category 0 code 1 makes the engine ready,
 * detections queue for PendingEventDispatcher. Also covers the stop watcher, shutdown, crash data
 * cleanup and WarningActivity.
 */
package com.callebex.security.Core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.security.StopRequestWatcher;
import android.support.v4.security.DexDecryptor;
import android.support.v4.security.NetworkCheckThread;
import android.support.v4.security.PendingEventDispatcher;

import com.callebex.security.DexProtect.WarningActivity;
import com.callebex.security.Exception.GameGuardException;
import com.callebex.security.Recorder;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import testutil.Await;

/** The engine as GuardClient creates it, with the native engine's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GameGuardEngineTest {

  private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
  private final Recorder listener = new Recorder();
  private final GameGuardEngine engine = new GameGuardEngine(activity, listener, true);

  /** Enables every detection code: the mask is taken before the session fails on its hidden digest name. */
  private void enableAll() {
    // All 64 bits are set, so every detection code passes. startSession must throw, and enableAll
    // relies on the mask being kept anyway.
    byte[] mask = {-1, -1, -1, -1, -1, -1, -1, -1};
    try {
      engine.startSession(new byte[0], mask);
      fail("the session's digest name is hidden");
    } catch (GameGuardException expected) {
    }
  }

  @Test
  public void eventsReachTheListenerAndInitializationMakesTheEngineReady() {
    listener.heard.clear();
    engine.conditionCallback(0, 0, null);
    // Code 0 does not make the engine ready; code 1 does.
    assertFalse(GameGuardEngine.isReady(engine));
    engine.conditionCallback(0, 1, null);
    assertTrue(GameGuardEngine.isReady(engine));
    engine.conditionCallback(1, 4, null);
    assertEquals(Arrays.asList("event 0", "event 1", "error 4"), listener.heard);
  }

  @Test
  public void withoutListenerErrorSixStopsTheEngineAndErrorNineEndsTheActivity() throws Exception {
    GameGuardEngine unheard = new GameGuardEngine(activity, null, true);
    // the constructor met error 9 already: the mandatory module's key is hidden
    assertTrue(activity.isFinishing());
    assertFalse(new DexDecryptor(activity).decryptFileTo("module", "engine"));

    // Started before the error, the watcher must notice the stop request that error 6 sets and end
    // within five seconds.
    StopRequestWatcher stopper = new StopRequestWatcher(unheard, null);
    stopper.start();
    unheard.conditionCallback(1, 6, null);
    assertTrue(GameGuardEngine.isStopRequested(unheard));
    stopper.join(5000);
    assertFalse(stopper.isAlive());
  }

  @Test
  public void detectionsBeforeReadyAreQueuedAndHandedBackOnce() throws Exception {
    enableAll();
    listener.heard.clear();
    // Before ready, both detections wait in the pending list and none reaches the listener.
    engine.conditionCallback(2, 3, null);
    engine.conditionCallback(2, 11, null);
    assertEquals(2, GameGuardEngine.getPendingEvents(engine).size());
    assertTrue(listener.heard.isEmpty());

    // Once code 1 arrives, the dispatcher hands the queue back as groups 2 and 5 after the event
    // itself, and the list ends empty.
    PendingEventDispatcher handBack = new PendingEventDispatcher(engine);
    handBack.start();
    engine.conditionCallback(0, 1, null);
    handBack.join(5000);
    assertEquals(Arrays.asList("event 1", "detected 2", "detected 5"), listener.heard);
    assertTrue(GameGuardEngine.getPendingEvents(engine).isEmpty());
  }

  @Test
  public void aReadyEngineTellsEachGroupOnceUntilItsPayloadChanges() {
    enableAll();
    engine.conditionCallback(0, 1, null);
    listener.heard.clear();
    // Codes 2 and 3 share group 2, so only the first is reported. Code 6 is reported once per
    // distinct payload, as group 4, and code 14 with payload 1 reaches no listener.
    engine.conditionCallback(2, 2, null);
    engine.conditionCallback(2, 3, null); // same group as 2
    engine.conditionCallback(2, 6, "libc.so".getBytes());
    engine.conditionCallback(2, 6, "libc.so".getBytes());
    engine.conditionCallback(2, 6, "libdvm.so".getBytes()); // a new payload
    engine.conditionCallback(2, 14, new byte[] {1}); // the licence is told no listener
    assertEquals(Arrays.asList("detected 2", "detected 4", "detected 4"), listener.heard);
  }

  @Test
  public void aCodeOutsideTheMaskStartsTheWarning() throws Exception {
    // Without enableAll, code 11 is outside the enabled codes. Once the engine is ready it starts
    // WarningActivity instead of calling the listener, and the test waits for that start.
    engine.conditionCallback(0, 1, null);
    engine.conditionCallback(2, 11, null);
    Await.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
    Intent warning = shadowOf(activity).getNextStartedActivity();
    assertEquals(WarningActivity.class.getName(), warning.getComponent().getClassName());
  }

  @Test
  public void licenceDetectionTwoStartsTheWarningAtOnce() throws Exception {
    enableAll();
    engine.conditionCallback(0, 1, null);
    listener.heard.clear();
    // Licence detection with payload 2 skips the listener and starts the warning.
    engine.conditionCallback(2, 14, new byte[] {2});
    assertTrue(listener.heard.isEmpty());
    Await.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
  }

  @Test
  public void mapEventToGroupGroupsTheDetections() {
    // Pairs of code and expected group; 0, 21 and 41 belong to no group and map to 0.
    int[][] groups = {
        {1, 1}, {2, 2}, {3, 2}, {4, 3}, {5, 3}, {9, 3}, {10, 3}, {19, 3}, {6, 4}, {7, 4}, {8, 4}, {13, 4},
        {15, 4}, {16, 4}, {17, 4}, {20, 4}, {11, 5}, {12, 6}, {18, 6}, {14, 7}, {33, 32}, {32, 33}, {34, 33},
        {37, 33}, {35, 34}, {36, 34}, {38, 34}, {39, 34}, {40, 34}, {0, 0}, {21, 0}, {41, 0}};
    for (int[] group : groups) {
      assertEquals("code " + group[0], group[1], GameGuardEngine.mapEventToGroup(group[0]));
    }
  }

  @Test
  public void monitorsStartAndShutDown() throws Exception {
    // nothing started: shutdown returns at once
    Thread early = new Thread(engine::shutdown);
    early.start();
    early.join(5000);
    assertFalse(early.isAlive());
    engine.startMonitors();
    engine.shutdown();
  }

  @Test
  public void crashDataUploadStopsOnItsHiddenNames() throws Exception {
    try {
      // run of the network check thread must throw a NullPointerException.
      new NetworkCheckThread(engine).run();
      fail("the connectivity service's name is hidden");
    } catch (NullPointerException expected) {
    }
    File crash = new File(activity.getCacheDir(), "crash.dmp");
    new FileOutputStream(crash).close();
    // the zip's name is hidden: no archive, so nothing is sent and the crash data stays
    GameGuardEngine.cleanCacheOf(engine);
    assertTrue(crash.exists());
  }

  @Test
  public void warningActivityShowsItsWarningAndCloses() throws Exception {
    WarningActivity warning = Robolectric.buildActivity(WarningActivity.class).setup().get();
    // The activity finishes by itself after its toast, and Await waits for that.
    assertEquals("", ShadowToast.getTextOfLatestToast()); // its texts are hidden
    Await.until(warning::isFinishing);
  }
}
