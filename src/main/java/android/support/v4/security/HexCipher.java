package android.support.v4.security;

import java.io.UnsupportedEncodingException;

/**
 * Hex-based cipher using XOR with a key stream derived from a seed.
 *
 * The encoded form is a hex string of: a mode byte (2), the seed (key % 256),
 * two masked length bytes and the XOR'd data bytes. The key stream starts from
 * the seed and is advanced as state = state * 7 + 1, each byte being XOR'd
 * with state * 7 + 70.
 */
public class HexCipher {

	/**
	 * Encode a string into a hex-obfuscated string using the given key.
	 *
	 * @param input  the plaintext string to encode
	 * @param key    numeric key for XOR obfuscation
	 * @return hex-encoded obfuscated string, or null if input is null
	 */
	public static String encodeHex(String input, int key) {
		if (input == null) {
			return null;
		}

		final int len = input.length();
		final short[] buffer = new short[len + 5]; // 4 header bytes + null terminator
		String result = "";
		if (len == 0) {
			return result;
		}

		buffer[0] = (short) 2;
		final int cipherIndex = key % 256;
		buffer[1] = (short) cipherIndex;
		final int headerBase1 = cipherIndex * 7;
		final int headerKey1 = headerBase1 + 70;
		final int headerBase2 = (headerBase1 + 1) * 7;
		final int headerKey2 = headerBase2 + 70;
		final byte[] inputBytes = input.getBytes();
		int inputOffset = 0; // index into input bytes
		int keyState = headerBase2 + 1;
		int outputIndex = 4;
		int charCount = 0;

		while (charCount < len) {
			final int keyBase = keyState * 7;
			final int cipherByte = inputBytes[inputOffset++];
			buffer[outputIndex++] = (short) (((keyBase + 70) ^ cipherByte) & 0xFF);
			keyState = keyBase + 1;
			charCount++;
		}

		buffer[outputIndex] = 0; // null terminator
		final int dataLength = outputIndex - 4; // total data bytes
		buffer[2] = (short) (dataLength >> 8);
		buffer[3] = (short) dataLength;
		buffer[2] ^= headerKey1;
		buffer[3] ^= headerKey2;
		int hexLen = 0;
		int loopIndex = 0;

		while (loopIndex < dataLength + 4) {
			if ((buffer[hexLen] & 0xFF) < 16) {
				result = result + UpdateChecker.xorDecode("") + Integer.toHexString(buffer[hexLen] & 0xFF);
			} else {
				result = result + Integer.toHexString(buffer[hexLen] & 0xFF);
			}
			loopIndex++;
			hexLen++;
		}

		return result;
	}

	/**
	 * Decode a hex-obfuscated string back to plaintext.
	 * Reverses the encodeHex() operation.
	 *
	 * @param hexInput  hex-encoded obfuscated string
	 * @return decoded plaintext string, null if input is null, or the input
	 *         unchanged if it does not carry the expected header
	 */
	public static String decodeHex(String hexInput) {
		if (hexInput == null) {
			return null;
		}

		// Verify the marker in the first 2 chars
		if (!HiddenString.decode("").equals(hexInput.substring(0, 2))) {
			return hexInput;
		}

		final int totalHexLen = hexInput.length();
		final short[] buffer = new short[totalHexLen / 2];
		int hexOffset = 0;
		for (int i = 0; i < totalHexLen / 2; i++) {
			final short hexPair = (short) Integer.parseInt(hexInput.substring(hexOffset, hexOffset + 2), 16);
			buffer[i] = hexPair;
			hexOffset += 2;
		}
		// buffer[0] = mode (2), buffer[1] = key seed,
		// buffer[2-3] = length (masked)
		final byte[] outputBytes = new byte[totalHexLen / 2];
		if (buffer[0] != 2) {
			return hexInput;
		}

		// Reconstruct key state from header
		int headerKey1 = (buffer[1] * 7);
		final int lengthHigh = (headerKey1 + 70) ^ buffer[2];
		int loopState = headerKey1 + 1;
		outputBytes[2] = (byte) lengthHigh;
		int headerKey2 = (loopState * 7);
		final int lengthLow = (headerKey2 + 70) ^ buffer[3];
		loopState = headerKey2 + 1;
		outputBytes[3] = (byte) lengthLow;
		final int dataLen = (outputBytes[2] << 8) | (outputBytes[3] & 0xFF);

		int outputIndex = 0;
		int charCount = 0;
		while (charCount < dataLen) {
			final int keyBase = loopState * 7;
			final int keyVal = (keyBase + 70) ^ buffer[4 + outputIndex];
			loopState = keyBase + 1;
			outputBytes[outputIndex++] = (byte) (keyVal & 0xFF);
			charCount++;
		}

		String decoded = hexInput;
		try {
			decoded = new String(outputBytes, UpdateChecker.xorDecode(""));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// Truncate at first null byte
		final int nullIdx = decoded.indexOf(0);
		decoded = decoded.substring(0, nullIdx >= dataLen ? dataLen : nullIdx);
		return decoded;
	}
}
