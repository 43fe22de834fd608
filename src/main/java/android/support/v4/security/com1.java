package android.support.v4.security;

import com.callebex.security.Core.GameGuardEngine;

/**
 * A detection that came before the engine was ready, queued until it is.
 */
public class com1 {
    public int true_;
    public int new_;
    public byte[] case_;

    public com1(GameGuardEngine engine) {
    }
}
