package android.support.v4.security;

import com.callebex.security.Core.GameGuardEngine;

/**
 * A detection that came before the engine was ready, queued until it is.
 */
public class PendingEvent {
    public int code;
    public int category;
    public byte[] data;

    public PendingEvent(GameGuardEngine engine) {
    }
}
