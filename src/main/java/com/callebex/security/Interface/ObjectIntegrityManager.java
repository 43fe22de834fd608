package com.callebex.security.Interface;

/**
 * Manages a set of secured objects.
 */
public interface ObjectIntegrityManager {
  /** Whether every secured object still holds its value untampered. */
  boolean checkIntegrity();
}
