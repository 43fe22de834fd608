/*
 * Records each AppGuard listener callback into a synchronized list that tests can read, as its
 * kind and code, such as "error 9". The byte data passed with each callback is ignored.
 */
package com.callebex.security;

import com.callebex.security.AppGuard.AppGuardEventListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A listener that writes down what it hears: "event 1", "error 9", "detected 3". */
public class Recorder implements AppGuardEventListener {
  public final List<String> heard = Collections.synchronizedList(new ArrayList<String>());

  public void onEvent(int code, byte[] data) {
    heard.add("event " + code);
  }

  public void onError(int code, byte[] data) {
    heard.add("error " + code);
  }

  public void onDetected(int code, byte[] data) {
    heard.add("detected " + code);
  }
}
