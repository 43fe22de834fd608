package com.callebex.security.Interface;

/**
 * An integer kept secured in memory.
 */
public interface SecureInteger {
  void set(int value);
}
