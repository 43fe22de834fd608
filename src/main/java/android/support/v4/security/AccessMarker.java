package android.support.v4.security;

/**
 * Marks the constructors of the engine's monitor threads; passed as null.
 */
public class AccessMarker {
}
