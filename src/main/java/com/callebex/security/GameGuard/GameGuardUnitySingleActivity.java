/*
 * Runs a guard client alongside a Unity player activity. It builds a GuardClient in onCreate with
 * a null listener and both flags true, pauses and resumes it with the activity, and cleans it up
 * in onDestroy.
 */
package com.callebex.security.GameGuard;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.security.GuardClient;

import com.callebex.security.Exception.GameGuardException;
import com.unity3d.player.UnityPlayerActivity;

public class GameGuardUnitySingleActivity extends UnityPlayerActivity {

  /**
   * Typed as the base GuardClient, not GameGuardClient. It stays null if construction fails, and
   * each callback checks for null.
   */
  private GuardClient guardClient = null;
  private Context context = null;

  /*
   * (non-Javadoc)
   * 
   * @see android.app.Activity#onPause()
   */
  @Override
  public void onPause() {

    if (guardClient != null) {
      try {
        guardClient.pause();
      } catch (Throwable t) {
        t.printStackTrace();
      }
    }

    super.onPause();
  }

  /*
   * (non-Javadoc)
   * 
   * @see android.app.Activity#onDestroy()
   */
  @Override
  public void onDestroy() {
    if (guardClient != null) {
      try {
        guardClient.cleanup();
      } catch (Throwable t) {
        t.printStackTrace();
      }
    }

    // Cleared after cleanup so the client can be collected; cleanup errors were only logged, so
    // super.onDestroy still runs.
    guardClient = null;
    System.gc();

    super.onDestroy();
  }

  /*
   * (non-Javadoc)
   * 
   * @see android.app.Activity#onResume()
   */
  @Override
  public void onResume() {

    if (guardClient != null) {
      try {
        guardClient.resume();
      } catch (Throwable t) {
        t.printStackTrace();
      }
    }

    super.onResume();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);

    context = this;
    try {
      guardClient = new GuardClient(context, (GameGuardEventListener) null, true, true);
    } catch (GameGuardException e) {
      e.printStackTrace();
      // After finish, onDestroy finds the field null and skips cleanup.
      finish();
    }

  }

}
