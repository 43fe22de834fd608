package android.support.v4.security;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.callebex.security.Exception.GameGuardException;
import com.callebex.security.Interface.BaseEventInvoker;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * SecureStorage keeps the session configuration in an encrypted file in the
 * app's files directory and builds the payload bytes from that configuration.
 */
public class SecureStorage {
	private byte[] encryptedData = null;
	private byte[] secondaryData = null;
	private final String filePath;
	private Context context = null;
	private BaseEventInvoker eventInvoker = null;
	private int version = 0;

	/**
	 * Constructor
	 */
	public SecureStorage(Context context, BaseEventInvoker eventInvoker) {
		this.context = context;
		this.eventInvoker = eventInvoker;
		this.filePath = this.context.getApplicationContext().getFilesDir().toString() + HiddenString.decode("");
	}

	/**
	 * Get the file version.
	 */
	public int getVersion() {
		return version;
	}

	/**
	 * Report an error status to the event invoker.
	 */
	private void reportStatus(ConfigParser config) {
		int i = config.getSettings().errorCode;
		if (i > 0 && eventInvoker != null) {
			byte[] usertag = new byte[1];
			usertag[0] = (byte) config.getSettings().errorCode;

			eventInvoker.conditionCallback(2, 14, usertag);
		}
	}

	/**
	 * Get the payload built by buildPayload.
	 */
	public byte[] getEncryptedData() {
		return encryptedData;
	}

	/**
	 * Get the secondary payload, or null if none was built.
	 */
	public byte[] getSecondaryData() {
		return secondaryData;
	}

	/**
	 * Build the payload bytes from the parsed config.
	 * When isEncoded is set, start and end times older than a week are reset.
	 */
	public boolean buildPayload(ConfigParser config, boolean isEncoded) {
		boolean responseCode = false;

		if (config.parseConfig()) {
			try {
				if (isEncoded) {
					long current = System.currentTimeMillis();
					long installTime = config.getSettings().installTime;
					if (installTime != 0L && (current - installTime < 0L || current - installTime > 604800000L)) {
						config.getSettings().startTime = 0L;
						config.getSettings().endTime = 0L;
					}
				}

				final byte[] buffer = new byte[256];
				final ByteArrayOutputStream baos = new ByteArrayOutputStream();

				ByteUtils.writeLongLe(config.getMask(), buffer);
				baos.write(buffer, 0, 8);

				final ArrayList names = config.getNames();
				ByteUtils.writeIntLe(names.size(), buffer);
				baos.write(buffer, 0, 4);

				final Iterator nameIterator = names.iterator();
				while (nameIterator.hasNext()) {
					final String name = (String) nameIterator.next();
					ByteUtils.writeIntLe(name.length(), buffer);
					baos.write(buffer, 0, 4);
					baos.write(name.getBytes());
				}

				final ArrayList files = config.getValues();
				ByteUtils.writeIntLe(files.size(), buffer);
				baos.write(buffer, 0, 4);

				final Iterator fileIterator = files.iterator();
				while (fileIterator.hasNext()) {
					final String fileName = (String) fileIterator.next();
					ByteUtils.writeIntLe(fileName.length(), buffer);
					baos.write(buffer, 0, 4);
					baos.write(fileName.getBytes());
				}

				encryptedData = baos.toByteArray();
				baos.close();

				if (config.getSecondaryMask() != 0L) {
					final ByteArrayOutputStream baos2 = new ByteArrayOutputStream();
					ByteUtils.writeLongLe(config.getSecondaryMask(), buffer);
					baos2.write(buffer, 0, 8);
					secondaryData = baos2.toByteArray();
					baos.close();
				}

				version = config.getSettings().version;
			} catch (IOException e) {
				// Silently handles IO errors
			}

			reportStatus(config);
			responseCode = true;
		}

		return responseCode;
	}

	/**
	 * Save configuration to a file on disk.
	 */
	public void saveToFile(ConfigParser config) {
		ObjectOutputStream oos = null;

		try {
			final ByteArrayOutputStream baos = new ByteArrayOutputStream();
			oos = new ObjectOutputStream(baos);
			oos.writeObject(config);

			final byte[] serialized = baos.toByteArray();
			writeEncrypted(serialized);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (oos != null) {
				try {
					oos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Write bytes with encryption to the storage file.
	 */
	private void writeEncrypted(byte[] data) {
		final byte[] derivedKey = deriveKey();
		final byte[] encrypted = XorCipher.encryptBytes(derivedKey, data);
		final StorageNames names = new StorageNames(context);
		FileOutputStream fos = null;

		try {
			try {
				final File file = new File(filePath + names.getFileName());
				fos = new FileOutputStream(file);
				if (fos != null) {
					fos.write(encrypted, 0, encrypted.length);
					fos.flush();
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Load configuration from a file on disk.
	 */
	public boolean loadFromFile() {
		final StorageNames names = new StorageNames(context);
		final File file = new File(filePath + names.getFileName());
		final byte[] buffer = new byte[(int) file.length()];
		FileInputStream fis = null;
		boolean responseCode = false;

		try {
			fis = new FileInputStream(file);
			if (fis != null) {
				fis.read(buffer);
				final byte[] derivedKey = deriveKey();
				final byte[] decrypted = XorCipher.decryptBytes(derivedKey, buffer);
				if (decrypted != null) {
					final ByteArrayInputStream bais = new ByteArrayInputStream(decrypted);
					final ObjectInputStream ois = new ObjectInputStream(bais);
					final ConfigParser config = (ConfigParser) ois.readObject();
					if (buildPayload(config, true)) {
						responseCode = true;
					} else {
						responseCode = false;
					}
				} else {
					responseCode = false;
				}
			}
		} catch (FileNotFoundException e) {
			responseCode = false;
		} catch (IOException e) {
			responseCode = false;
		} catch (ClassNotFoundException e) {
			responseCode = false;
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					// Ignored
				}
			}
		}

		return responseCode;
	}

	/**
	 * Derive the file encryption key from the storage names, the APK's
	 * modification time and size, mixed by XOR and message digests.
	 */
	private byte[] deriveKey() {
		final StorageNames names = new StorageNames(context);
		final byte[] saltBytes = HiddenString.decode("").getBytes();

		byte[] fileNameBytes = null;
		if (names.getFileName() != null) {
			fileNameBytes = names.getFileName().getBytes();
		} else {
			fileNameBytes = GameGuardException.decodeString("").getBytes();
		}

		byte[] keyBytes = null;
		if (names.getKey() != null) {
			keyBytes = names.getKey().getBytes();
		} else {
			keyBytes = HiddenString.decode("").getBytes();
		}

		byte[] data = new byte[fileNameBytes.length];

		int i = 0;
		int keyIndex = 0;
		while (i < data.length) {
			data[i] = (byte) (fileNameBytes[i] ^ keyBytes[keyIndex]);

			keyIndex++;
			if (keyIndex >= keyBytes.length) {
				keyIndex = 0;
			}

			i++;
		}

		try {
			final MessageDigest messageDigest = MessageDigest.getInstance(GameGuardException.decodeString(""));
			messageDigest.update(data);
			data = messageDigest.digest();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		final ApplicationInfo applicationInfo = context.getApplicationInfo();
		final File file = new File(applicationInfo.sourceDir);
		final long modifiedTime = file.lastModified();
		final long fileSize = file.length();

		byte[] fileHash = new byte[8];
		ByteUtils.writeLongLe(modifiedTime ^ fileSize ^ (modifiedTime + fileSize), fileHash);

		try {
			final MessageDigest messageDigest = MessageDigest.getInstance(HiddenString.decode(""));
			messageDigest.update(fileHash);
			fileHash = messageDigest.digest();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		// XOR the name digest with the file digest read backwards
		int hashIndex = fileHash.length - 1;
		i = 0;
		while (i < data.length) {
			data[i] = (byte) (data[i] ^ fileHash[hashIndex]);

			hashIndex--;
			i++;
		}

		byte[] result = new byte[saltBytes.length];
		int saltIndex = result.length - 1;
		int resultIndex = 0;
		while (saltIndex >= 0) {
			result[resultIndex] = (byte) (saltBytes[saltIndex] ^ data[0]);
			if (data.length <= 0) {
			}

			saltIndex--;
			resultIndex++;
		}

		try {
			final MessageDigest messageDigest = MessageDigest.getInstance(GameGuardException.decodeString(""));
			messageDigest.update(result);
			result = messageDigest.digest();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		return result;
	}
}
