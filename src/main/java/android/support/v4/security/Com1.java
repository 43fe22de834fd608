package android.support.v4.security;

import android.app.Activity;

import com.callebex.security.Core.GameGuardEngine;

/**
 * Run on the UI thread when a mandatory file is missing and no listener hears it:
 * the app can't run unprotected, so the engine's Activity is finished.
 */
public class Com1 implements Runnable {
    public final GameGuardEngine engine;

    public Com1(GameGuardEngine engine) {
        this.engine = engine;
    }

    @Override
    public void run() {
        ((Activity) GameGuardEngine.getContext(engine)).finish();
    }
}
