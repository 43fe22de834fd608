package android.support.v4.security;

import java.io.Serializable;

/**
 * The session settings of the gateway's answer: the licence status (errorCode), the times and the version.
 */
public class Settings2 implements Serializable {
    private static final long serialVersionUID = 1L;

    public int errorCode;
    public long installTime;
    public long startTime;
    public long endTime;
    public int version;
}
