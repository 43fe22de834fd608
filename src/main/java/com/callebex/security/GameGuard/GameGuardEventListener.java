package com.callebex.security.GameGuard;

/**
 * Hears the engine: its events, errors and detections (codes in {@link GameGuardEventType}).
 */
public interface GameGuardEventListener {
  void onEvent(int code, byte[] data);

  void onError(int code, byte[] data);

  void onDetected(int code, byte[] data);
}
