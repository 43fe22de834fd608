package android.support.v4.security;

/**
 * Mode constants.
 */
public class ModeConstants {
	public static final int MODE_ZERO = 0;
	public static final int MODE_ONE = 1;
	public static final int MODE_TWO = 2;
	public static final int MODE_THREE = 3;
}
