package android.support.v4.security;

/**
 * XOR with the key repeated over the data; an empty key leaves the bytes as they are.
 */
public class XorCipher {
    public static byte[] encryptBytes(byte[] key, byte[] data) {
        return xor(key, data);
    }

    public static byte[] decryptBytes(byte[] key, byte[] data) {
        return xor(key, data);
    }

    public static byte[] decrypt(byte[] key, byte[] data) {
        return xor(key, data);
    }

    public static byte[] decryptHeader(byte[] key, byte[] data) {
        return xor(key, data);
    }

    private static byte[] xor(byte[] key, byte[] data) {
        if (data == null) {
            return null;
        }
        byte[] result = data.clone();
        if (key != null && key.length > 0) {
            for (int i = 0; i < result.length; i++) {
                result[i] ^= key[i % key.length];
            }
        }
        return result;
    }
}
