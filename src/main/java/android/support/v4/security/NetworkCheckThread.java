/*
 * Once started, this thread gets a system service from the engine's context and treats it as a
 * ConnectivityManager. When an active network is connected, it asks the engine to clear its cache;
 * otherwise it does nothing.
 */
package android.support.v4.security;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.callebex.security.Core.GameGuardEngine;

public class NetworkCheckThread extends Thread {
    public NetworkCheckThread(GameGuardEngine engine) {
        this.engine = engine;
    }

    @Override
    public void run() {
        ConnectivityManager cm = (ConnectivityManager) GameGuardEngine.getContext(this.engine).getSystemService(UpdateChecker.xorDecode(""));
        NetworkInfo info = cm.getActiveNetworkInfo();

        if (info != null && info.isConnected()) {
            GameGuardEngine.cleanCacheOf(this.engine);
        }
    }

    public final GameGuardEngine engine;
}
