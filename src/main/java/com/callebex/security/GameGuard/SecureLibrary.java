/*
 * Creates an object from a class name through the application's class loader and its no-argument
 * constructor. Any failure, from an unknown class to a constructor that throws, becomes a
 * GameGuardException carrying the class name.
 */
package com.callebex.security.GameGuard;

import android.content.Context;

import com.callebex.security.Core.GameGuardEngine;
import com.callebex.security.Exception.GameGuardException;

/**
 * Loads the classes of the secured objects through the app's class loader.
 */
public class SecureLibrary {

  private final Context context;

  public SecureLibrary(Context context, GameGuardEngine engine) {
    this.context = context;
  }

  public Object newInstance(String className) throws GameGuardException {
    try {
      return context.getClassLoader().loadClass(className).newInstance();
    } catch (Exception e) {
      throw new GameGuardException(className, e);
    }
  }
}
