/*
 * Ties an AppGuardClient to one activity's lifecycle: it is created in onCreate, paused and
 * resumed with the activity, and cleaned up in onDestroy. If construction fails the activity
 * finishes and the field stays null, which every later callback checks.
 */
package com.callebex.security.AppGuard;

import android.app.Activity;
import android.os.Bundle;

public class AppGuardSingleActivity extends Activity {

  /**
   * Null until onCreate succeeds and again after onDestroy; each lifecycle method checks for null
   * before use.
   */
  private AppGuardClient guardClient = null;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    try {
      // A null listener is passed, so this activity registers no AppGuardEventListener.
      guardClient = new AppGuardClient(this, null);
    } catch (Exception e) {
      e.printStackTrace();
      finish();
    }

  }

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

}
