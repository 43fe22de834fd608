/*
 * Gives RequestThread static access to a manager: getIndex returns the manager it is given and
 * getCount reads that manager's private count.
 */
package android.support.v4.security;

import com.callebex.security.Exception.GameGuardException;

/**
 * What RequestThread runs; nothing creates one.
 */
public class ConnectionManager {
    private int count;

    public static ConnectionManager getIndex(ConnectionManager manager) {
        return manager;
    }

    public static int getCount(ConnectionManager manager) {
        return manager.count;
    }

    public void parseEntries(int count) throws GameGuardException {
    }
}
