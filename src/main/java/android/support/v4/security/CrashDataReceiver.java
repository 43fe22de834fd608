/*
 * Starts a new NetworkCheckThread for the engine on each broadcast and does not read the intent,
 * so overlapping broadcasts each get their own thread.
 */
package android.support.v4.security;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.callebex.security.Core.GameGuardEngine;

/**
 * The engine's receiver: each broadcast starts the crash-data upload.
 */
public class CrashDataReceiver extends BroadcastReceiver {
    public final GameGuardEngine engine;

    public CrashDataReceiver(GameGuardEngine engine) {
        this.engine = engine;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        new NetworkCheckThread(engine).start();
    }
}
