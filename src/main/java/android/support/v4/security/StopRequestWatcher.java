package android.support.v4.security;

import com.callebex.security.Core.GameGuardEngine;

/**
 * Stops the engine once it was asked to stop (error 6 with no listener).
 */
public class StopRequestWatcher extends Thread {
    public final GameGuardEngine engine;
    public boolean stopRequested = false;

    public StopRequestWatcher(GameGuardEngine engine, AccessMarker marker) {
        this.engine = engine;
    }

    @Override
    public void run() {
        while (!stopRequested) {
            if (GameGuardEngine.isStopRequested(engine)) {
                GameGuardEngine.stopEngineOf(engine);
                return;
            }
            try {
                Thread.sleep(1000L);
            } catch (InterruptedException e) {
                // stopRequested is read again
            }
        }
    }

    /** Request the thread to stop and wait for it to finish. */
    public void shutdown() throws InterruptedException {
        stopRequested = true;
        interrupt();
        join();
    }
}
