package android.support.v4.security;

import com.callebex.security.Core.GameGuardEngine;

import java.util.Queue;

/**
 * Hands the queued detections back to the engine once it is ready (or stopping).
 */
public class PendingEventDispatcher extends Thread {
    public final GameGuardEngine engine;

    public PendingEventDispatcher(GameGuardEngine engine) {
        this.engine = engine;
    }

    @Override
    public void run() {
        while (!GameGuardEngine.isReady(engine) && !GameGuardEngine.isStopping(engine)) {
            try {
                Thread.sleep(100L);
            } catch (InterruptedException e) {
                return;
            }
        }
        Queue pending = GameGuardEngine.getPendingEvents(engine);
        // an engine that is stopping, not ready, queues each record again: hand each back once
        for (int count = pending.size(); count > 0; --count) {
            PendingEvent record = (PendingEvent) pending.poll();
            engine.conditionCallback(record.category, record.code, record.data);
        }
    }
}
