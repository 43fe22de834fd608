package android.support.v4.security;

/**
 * Decoder of the SDK's hidden strings; the strings are hidden, so it hands its argument back.
 */
public class HiddenString {
    public static String decode(String s) {
        return s;
    }
}
