package android.support.v4.security;

/**
 * Holds a settings object together with two fixed values (0 and 1).
 */
public class SettingsHolder {
	public final Settings2 settings;
	public final int zeroValue;
	public final int oneValue;

	public SettingsHolder(Settings2 settings) {
		this.settings = settings;
		this.zeroValue = 0;
		this.oneValue = 1;
	}
}
