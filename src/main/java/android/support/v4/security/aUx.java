package android.support.v4.security;

/**
 * Decoder of the SDK's hidden strings; the strings are hidden, so it hands its argument back.
 */
public class aUx {
    public static String void_(String s) {
        return s;
    }
}
