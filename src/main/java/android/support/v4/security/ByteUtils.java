package android.support.v4.security;

/**
 * Utility class for byte array operations and conversions.
 */
public class ByteUtils {

	/**
	 * Read an int from little-endian bytes at offset 0, without masking the bytes.
	 */
	public static final int readInt(byte[] data) {
		return readIntAt(data, 0);
	}

	/**
	 * Convert a byte to a two-character hex string.
	 * e.g., (byte)0x0A -> "0a", (byte)0xFF -> "ff"
	 */
	public static final String toHexByte(byte value) {
		return Integer.toString((value & 0xFF) + 256, 16).substring(1);
	}

	/**
	 * Convert bytes to hex string, taking bytes from start to start+length.
	 */
	public static final String toHex(byte[] data, int start, int length) {
		final StringBuffer sb = new StringBuffer();
		final int end = Math.min(data.length, start + length);
		for (int i = start; i < end; i++) {
			sb.append(toHexByte(data[i]));
		}
		return sb.toString();
	}

	/**
	 * Convert all bytes to hex string.
	 */
	public static final String toHexAll(byte[] data) {
		return toHex(data, 0, data.length);
	}

	/**
	 * Read a little-endian short from offset 0.
	 */
	public static final short readShort(byte[] data) {
		return readShortAt(data, 0);
	}

	/**
	 * Read a little-endian short at given offset, without masking the bytes.
	 */
	public static final short readShortAt(byte[] data, int offset) {
		return (short) (data[offset + 0] << 0 | data[offset + 1] << 8);
	}

	/**
	 * Read a little-endian int at given offset, without masking the bytes.
	 */
	public static final int readIntAt(byte[] data, int offset) {
		return data[offset + 0] | data[offset + 1] << 8 | data[offset + 2] << 16 | data[offset + 3] << 24;
	}

	/**
	 * Read a little-endian int at given offset, masking each byte to 0..255.
	 */
	public static final int readUnsignedIntAt(byte[] data, int offset) {
		return data[offset + 0] & 0xFF | (data[offset + 1] & 0xFF) << 8 | (data[offset + 2] & 0xFF) << 16
				| (data[offset + 3] & 0xFF) << 24;
	}

	/**
	 * Read a little-endian int from offset 0, masking each byte to 0..255.
	 */
	public static final int readUnsignedInt(byte[] data) {
		return readUnsignedIntAt(data, 0);
	}

	/**
	 * Read a little-endian long at given offset (two consecutive ints).
	 */
	public static final long readLongAt(byte[] data, int offset) {
		return readIntAt(data, offset) + ((long) readIntAt(data, offset + 4) << 32);
	}

	/**
	 * Read a little-endian long at given offset (two consecutive masked ints).
	 */
	public static final long readUnsignedLongAt(byte[] data, int offset) {
		return (readUnsignedIntAt(data, offset) & 0xFFFFFFFFL) + ((long) readUnsignedIntAt(data, offset + 4) << 32);
	}

	/**
	 * Read a little-endian long from offset 0 (two consecutive masked ints).
	 */
	public static final long readUnsignedLong(byte[] data) {
		return readUnsignedLongAt(data, 0);
	}

	/**
	 * Read a little-endian long from offset 0.
	 */
	public static final long readLongSigned(byte[] data) {
		return readLongAt(data, 0);
	}

	/**
	 * Special XOR-based string deobfuscation.
	 * Reading from the end: XOR 14 for the last char, 68 for the one before, alternating.
	 */
	public static String unscramble(String input) {
		final int length = input.length();
		final char[] result = new char[length];
		int i = length - 1;
		int j = i;
		while (j >= 0) {
			result[j] = (char) (input.charAt(j) ^ 14);
			if (--j < 0) {
				break;
			}
			result[j] = (char) (input.charAt(j) ^ 68);
			j--;
		}
		return new String(result);
	}

	/**
	 * Count non-overlapping occurrences of needle in haystack.
	 */
	public static int countOccurrences(String haystack, String needle) {
		if (haystack == null || needle == null || needle.isEmpty()) {
			return 0;
		}
		int count = 0;
		int from = 0;
		int index;
		while ((index = haystack.indexOf(needle, from)) != -1) {
			count++;
			from = index + needle.length();
		}
		return count;
	}

	/**
	 * Write an int as little-endian bytes.
	 */
	public static void writeIntLe(int value, byte[] output) {
		for (int i = 0; i < 4; i++) {
			output[i] = (byte) ((value >>> (i * 8)) & 0xFF);
		}
	}

	/**
	 * Write a long as little-endian bytes.
	 */
	public static void writeLongLe(long value, byte[] output) {
		for (int i = 0; i < 8; i++) {
			output[i] = (byte) (((value >>> (i * 8)) & 0xFF));
		}
	}
}
