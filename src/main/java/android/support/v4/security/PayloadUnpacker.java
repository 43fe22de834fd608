/*
 * Inflates zlib data completely into a new byte array. The output buffer starts at twice the input
 * size and grows as needed.
 */
package android.support.v4.security;

import java.io.ByteArrayOutputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * Inflates the decrypted module payload.
 */
public class PayloadUnpacker {
    public static byte[] unpack(byte[] data) throws DataFormatException {
        Inflater inflater = new Inflater();
        inflater.setInput(data);
        ByteArrayOutputStream out = new ByteArrayOutputStream(data.length * 2);
        byte[] buffer = new byte[4096];
        while (!inflater.finished()) {
            int count = inflater.inflate(buffer);
            // Zero output while the inflater wants more input or a dictionary means the stream
            // ended early; without this throw the loop would never end.
            if (count == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                throw new DataFormatException("truncated payload");
            }
            out.write(buffer, 0, count);
        }
        inflater.end();
        return out.toByteArray();
    }
}
