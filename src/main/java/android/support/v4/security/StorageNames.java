package android.support.v4.security;

import android.content.Context;

/**
 * The name of SecureStorage's file and the key mixed into its cipher key, both derived from the
 * app's package name. The name stays within 8 characters: SecureStorage mixes it byte by byte
 * with an 8-byte value of the APK file (or that value's digest).
 */
public class StorageNames {
    private final String packageName;

    public StorageNames(Context context) {
        packageName = context.getPackageName();
    }

    public String getFileName() {
        return Integer.toHexString(packageName.hashCode());
    }

    public String getKey() {
        return new StringBuilder(packageName).reverse().toString();
    }
}
