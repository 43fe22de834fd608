package com.callebex.security.Interface;

/**
 * A byte array kept secured in memory.
 */
public interface SecureBytes {
  byte[] get();

  void set(byte[] data);
}
