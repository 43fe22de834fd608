package com.callebex.security.Interface;

import com.callebex.security.Exception.GameGuardException;

/**
 * Creates the secured objects; the engine loads it through {@link com.callebex.security.GameGuard.SecureLibrary}.
 */
public interface ObjectFactory {
  SecureInteger newInstanceOfSecureInteger() throws GameGuardException;

  SecureBytes newInstanceOfSecureBytes() throws GameGuardException;
}
