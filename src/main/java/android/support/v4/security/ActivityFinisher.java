package android.support.v4.security;

import android.app.Activity;

import com.callebex.security.Core.GameGuardEngine;

/**
 * Run on the UI thread when a mandatory file is missing and no listener hears it:
 * the app can't run unprotected, so the engine's Activity is finished.
 */
public class ActivityFinisher implements Runnable {
    public final GameGuardEngine engine;

    public ActivityFinisher(GameGuardEngine engine) {
        this.engine = engine;
    }

    @Override
    public void run() {
        ((Activity) GameGuardEngine.getContext(engine)).finish();
    }
}
