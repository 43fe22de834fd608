package com.callebex.security.Interface;

/**
 * Receives the events, errors and detections of the engine and of its helpers.
 */
public interface BaseEventInvoker {
  void conditionCallback(int category, int code, byte[] data);
}
