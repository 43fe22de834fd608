package android.support.v4.security;

import com.callebex.security.Exception.GameGuardException;

/**
 * Runs parseEntries of the connection manager once on a separate thread.
 */
public class RequestThread extends Thread {
	public final ConnectionManager manager;

	@Override
	public void run() {
		try {
			ConnectionManager.getIndex(manager).parseEntries(ConnectionManager.getCount(manager));
		} catch (GameGuardException e) {
			e.printStackTrace();
		}
	}

	public RequestThread(ConnectionManager manager) {
		this.manager = manager;
	}
}
