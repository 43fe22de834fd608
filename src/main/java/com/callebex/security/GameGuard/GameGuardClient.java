/*
 * Forwards every call to GuardClient. It adds only a constructor that takes a
 * GameGuardEventListener and declares GameGuardException.
 */
package com.callebex.security.GameGuard;

import android.content.Context;
import android.support.v4.security.GuardClient;

import com.callebex.security.Exception.GameGuardException;

public class GameGuardClient extends GuardClient {


  /**
   * Passes both flags as true, the same pair GameGuardUnitySingleActivity uses when it builds a
   * GuardClient directly. The declared GameGuardException passes straight to the caller.
   */
  public GameGuardClient(Context context, GameGuardEventListener gameGuardEventListener)
      throws GameGuardException {
    super(context, gameGuardEventListener, true, true);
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
  public void setUserId(String userId) {
    super.setUserId(userId);
  }

  @Override
  public void setConnectionTimeout(int timeout) {
    super.setConnectionTimeout(timeout);
  }

  @Override
  public String getVersion() {
    return super.getVersion();
  }

}
