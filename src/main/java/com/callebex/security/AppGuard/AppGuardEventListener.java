package com.callebex.security.AppGuard;

import com.callebex.security.GameGuard.GameGuardEventListener;

/**
 * The listener of an AppGuard client.
 */
public interface AppGuardEventListener extends GameGuardEventListener {
}
