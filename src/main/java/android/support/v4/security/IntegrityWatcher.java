package android.support.v4.security;

import com.callebex.security.Core.GameGuardEngine;
import com.callebex.security.GameGuard.GameGuardEventType;

/**
 * Background thread that performs integrity verification every 60 seconds.
 */
public class IntegrityWatcher extends Thread {
	public final GameGuardEngine engine;
	public boolean stopRequested = false;

	@Override
	public void run() {
		while (!stopRequested) {
			try {
				if (GameGuardEngine.getIntegrityManager(engine) != null
						&& !GameGuardEngine.getIntegrityManager(engine).checkIntegrity()) {
					engine.conditionCallback(GameGuardEventType.DETECT, GameGuardEventType.Detect.Inner.DETECT_MEMORY_TAMPERING, null);
				}

				Thread.sleep(60000L); // 60 seconds
			} catch (InterruptedException e) {
				// Continue loop on interruption
			}
		}
	}

	/** Request the thread to stop and wait for it to finish. */
	public void shutdown() throws InterruptedException {
		stopRequested = true;
		interrupt();
		join();
	}

	private IntegrityWatcher(GameGuardEngine engine) {
		this.engine = engine;
	}

	public IntegrityWatcher(GameGuardEngine engine, AccessMarker marker) {
		this(engine);
	}
}
