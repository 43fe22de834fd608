/*
 * Wraps GuardClient so it can be built from an AppGuardEventListener with a fixed pair of flags.
 * Every overridden method forwards straight to the superclass, so all behaviour comes from
 * GuardClient.
 */
package com.callebex.security.AppGuard;

import android.content.Context;
import android.support.v4.security.GuardClient;

/**
 * Client (proxy) of the AppGuard library.
 *
 */
public class AppGuardClient extends GuardClient {

  /**
   * Passes the context and listener on with the flags true, false. Any exception from the
   * superclass constructor reaches the caller, which AppGuardSingleActivity catches.
   */
  public AppGuardClient(Context context, AppGuardEventListener appGuardEventListener)
      throws Exception {
    super(context, appGuardEventListener, true, false);
  }

  @Override
  public void cleanup() {
    super.cleanup();
  }

  @Override
  public void conditionCallback(int severity, int code, byte[] payload) {
    super.conditionCallback(severity, code, payload);
  }

  @Override
  public int command(int command, byte[] inPayload, byte[] outPayload) {
    return super.command(command, inPayload, outPayload);
  }

  @Override
  public boolean isInitialized() {
    return super.isInitialized();
  }

  @Override
  public void pause() {
    super.pause();
  }

  @Override
  public void resume() {
    super.resume();
  }


  @Override
  public void setConnectionTimeout(int timeout) {
    super.setConnectionTimeout(timeout);
  }

  @Override
  public String getVersion() {
    return super.getVersion();
  }

  @Override
  public void setUserId(String userId) {
    super.setUserId(userId);
  }


}
