/*
 * Reads an encrypted integrity index and checks files on disk against it. A load call reads a
 * 256-byte header, decrypts it with fileKey, and checks the magic and a CRC32 over the header
 * fields. It then decrypts the dataSize-byte body with the key taken from the header and parses it
 * into FileEntry records. verifyAll or verifyEntry then hash each listed file and compare it with
 * its stored digest. The entry list is filled only by a successful load, so verifyAll must run
 * after it.
 */
package android.support.v4.security;

import android.os.Build;

import com.callebex.security.GameGuard.SecureObjectFactory;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.zip.CRC32;

public class IntegrityIndex {
	public static final int ABI_PRIMARY = 0,
			ABI_SECONDARY = 1;
	private final int keySize = 128, /* bits */
			ivSize = 16, /* bytes */
			digestSize = 16;

	/**
	 * Set by the load methods and read by parseEntries while the try-with-resources stream is
	 * still open; once a load returns, it refers to a closed stream.
	 */
	private InputStream stream = null;
	private byte[] key, iv;
	
	//header data
	private char[] magic = new char[] {};
	private long version = 0;
	private int dataSize = 0;
	private int entryCount = 0;
	private short flags = 0;
	private long totalSize = 0;
	/**
	 * Raw list of FileEntry objects; verifyAll casts it to ArrayList<FileEntry>.
	 */
	public ArrayList entries = new ArrayList();
	
	//integrity index object data
	private File file = null;
	
	//integrity index file key
	private byte[] fileKey = new byte[] {};
	
	//abi type
	public int abiType = -1;

	/**
	 * A single read fills at most 256 bytes, and a shorter file leaves the rest zero. Header
	 * checking and entry parsing both run inside the try, because parseEntries reads the body from
	 * the still-open stream.
	 */
	public boolean loadFile() {
		if (null != this.file && this.file.exists()) {
			byte[] header = new byte[256 /* bytes */];

			try (FileInputStream in = new FileInputStream(file)) {
				this.stream = in;

				if (-1 != this.stream.read(header)) {
					byte[] headerData = this.decryptHeader(this.fileKey,
							header);

					if (null != headerData)
						return this.verifyHeader(headerData);
				}
			} catch (FileNotFoundException e) {
				return false;
			} catch (IOException e) {
				return false;
			}
		}

		return false;
	}
	
	/**
	 * Same steps as loadFile but on the given file; the file field is left unchanged.
	 */
	public boolean loadFileAt(File file) {
		if (null != file && file.exists()) {
			byte[] header = new byte[256 /* bytes */];

			try (FileInputStream in = new FileInputStream(file)) {
				this.stream = in;

				if (-1 != this.stream.read(header)) {
					byte[] headerData = this.decryptHeader(this.fileKey,
							header);

					if (null != headerData)
						return this.verifyHeader(headerData);
				}
			} catch (FileNotFoundException e) {
				return false;
			} catch (IOException e) {
				return false;
			}
		}

		return false;
	}
	
	private byte[] decryptEntries(byte[] buffer) {
		return XorCipher.decrypt(key, buffer);
	}

	private byte[] decryptHeader(byte[] key, byte[] buffer) {
		return XorCipher.decryptHeader(key, buffer);
	}

	/**
	 * Header layout: 3-byte magic, 4-byte version, 16-byte key, 16-byte IV, 4-byte body size,
	 * 4-byte record count, 2-byte entry count, 4-byte CRC, then 2-byte flags. The CRC covers every
	 * field before it.
	 */
	private boolean verifyHeader(byte[] buffer) {
		byte bMagic[] = new byte[3], rData[] = new byte[4], _short[] = new byte[2];
		ByteArrayInputStream bis = null;
		int _updateSize = 0;
		long crc = 0;
		CRC32 crc32 = new CRC32();

		if (null != buffer) {
			bis = new ByteArrayInputStream(buffer);
			
			try {
				bis.read(bMagic);
			} catch (IOException eio) {
				return false;
			}

			// Each byte is compared with a char of magic, so the magic must be exactly three
			// characters.
			if (this.magic.length == bMagic.length && bMagic[0] == this.magic[0] && bMagic[1] == this.magic[1]
					&& bMagic[2] == this.magic[2]) {
				crc32.update(bMagic);

				try {
					bis.read(rData);
				} catch (IOException eio) {
					return false;
				}
				crc32.update(rData);
				this.version = ByteUtils.readUnsignedInt(rData);
				
				this.key = new byte[ivSize];
				try {
					bis.read(this.key);
				} catch (IOException eio) {
					return false;
				}
				crc32.update(this.key);
				
				this.iv = new byte[ivSize];
				try {
					bis.read(this.iv);
				} catch (IOException eio) {
					return false;
				}
				crc32.update(this.iv);

				try {
					bis.read(rData);
				} catch (IOException eio) {
					return false;
				}
				crc32.update(rData);
				this.dataSize = ByteUtils.readUnsignedInt(rData);

				try {
					bis.read(rData);
				} catch (IOException eio) {
					return false;
				}
				crc32.update(rData);
				_updateSize = ByteUtils.readUnsignedInt(rData);

				try {
					bis.read(_short);
				} catch (IOException eio) {
					return false;
				}
				crc32.update(_short);
				this.entryCount = ByteUtils.readShort(_short);

				try {
					bis.read(rData);
				} catch (IOException eio) {
					return false;
				}
				// Masking keeps the stored CRC unsigned so it can match CRC32.getValue().
				crc = ((long) (ByteUtils.readUnsignedInt(rData) & 0xffffffffl));
				
				try {
					bis.read(_short);
				} catch (IOException eio) {
					return false;
				}
				
				this.flags = ByteUtils.readShort(_short);
				
				// the flags field only counts toward the checksum when it is set
				if(this.flags != 0x0000) {
					crc32.update(_short);
				}
				
				// Parsing loops over the record count read here, not over entryCount.
				if (crc32.getValue() == crc) {
					return this.parseEntries(_updateSize);
				}
			}
		}

		return false;
	}
	
	/**
	 * Reads the body, decrypts it and parses up to updateSize records, adding entry sizes to
	 * totalSize. It returns false if the body is missing, short or malformed.
	 */
	public boolean parseEntries(int updateSize) {
		byte[] rData = new byte[4], buffer = null;
		ByteArrayInputStream bis = null;
		int _totalRead = 0, _totalPath = 0, _read = 0;
		
		if (this.dataSize < 0) {
			return false;
		}

		try {
			// The whole body must already be available, so a truncated file fails before any
			// allocation.
			if (this.dataSize > this.stream.available()) {
				return false;
			}
			buffer = new byte[this.dataSize];
			_read = this.stream.read(buffer);
			if (-1 != _read) {
				buffer = this.decryptEntries(buffer);
			} else {
				buffer = null;
			}
		} catch (IOException eio) {
			buffer = null;
			eio.printStackTrace();
		}

		if (null != buffer) {
			bis = new ByteArrayInputStream(buffer);
			{
				// Each record holds a 4-byte length, a 4-byte size, a 4-byte checksum, the digest
				// bytes, and then the path.
				for (int i = 0; i < updateSize; i++) {
					FileEntry entry = new FileEntry();

					try {
						if (-1 != (_read = bis.read(rData)))
							_totalRead += _read;
						else
							break;
					} catch (IOException e) {
						e.printStackTrace();
					}

					// Adding each length to a running total gives the offset in the body where the
					// current record ends.
					_totalPath += ByteUtils.readUnsignedInt(rData);

					try {
						if (-1 != (_read = bis.read(rData)))
							_totalRead += _read;
						else
							break;
					} catch (IOException e) {
						e.printStackTrace();
					}
					entry.size = ByteUtils.readUnsignedInt(rData);
					this.totalSize += entry.size;

					try {
						if (-1 != (_read = bis.read(rData)))
							_totalRead += _read;
						else
							break;
					} catch (IOException e) {
						e.printStackTrace();
					}
					entry.checksum = ByteUtils.readUnsignedInt(rData);

					try {
						if (-1 != (_read = bis.read(entry.digest))) {
							_totalRead += _read;
						} else
							break;
					} catch (IOException e) {
						e.printStackTrace();
					}
					// Example: with a 16-byte digest and a first length of 40, 28 bytes have been
					// read, so the path takes 12 bytes.
					int pathLength = _totalPath - _totalRead;
					if (pathLength < 0 || pathLength > bis.available()) {
						return false;
					}
					byte[] pathData = new byte[pathLength];
					try {
						_read = bis.read(pathData);
					} catch (IOException e) {
						e.printStackTrace();
					}
					entry.name = new String(pathData);
					// Skipped records still advance _totalRead, so the offsets of later records
					// stay aligned.
					_totalRead += _read;

					// only added entries must end exactly at their recorded offset
					if (this.abiType == ABI_PRIMARY
							? !entry.name.contains(
									SecureObjectFactory.decodeString(""))
							: !entry.name.contains(
									UpdateChecker.xorDecode(""))) {
						this.entries.add(entry);

						if (_totalPath != _totalRead) {
							return false;
						}
					}
				}
				// Also reached when the data runs out before updateSize records, so a short body
				// still counts as success.
				return true;
			}
		}

		return false;
	}
	
	/**
	 * abiType stays -1 when neither decoded string matches; parseEntries then takes its
	 * ABI_SECONDARY branch.
	 */
	public IntegrityIndex(File file) {
		this.file = file;
		if(Build.CPU_ABI.contains(SecureObjectFactory.decodeString("")))
			this.abiType = ABI_PRIMARY;
		else if(Build.CPU_ABI.contains(UpdateChecker.xorDecode("")))
			this.abiType = ABI_SECONDARY;
	}

	/**
	 * Hashes the file at basePath plus the entry name, cut at the first separator, and compares
	 * the result with entry.digest. It returns false for a missing file, a read error or an
	 * unavailable algorithm.
	 */
	public boolean verifyEntry(FileEntry entry, String basePath) {
		MessageDigest md = null;
		byte[] buffer = null;
		FileInputStream fis = null;
		File ef = null;
		
		try {
			md = MessageDigest.getInstance(SecureObjectFactory
					.decodeString(""));

			int separator = entry.name.indexOf(UpdateChecker.xorDecode(""));
			String path = -1 != separator ? entry.name.substring(0,
					separator) : entry.name;

			ef = new File(basePath + path);
			if(ef.exists()) {
				fis = new FileInputStream(ef);

				int _read = 0, _totalRead = 0;
				// The buffer is sized from available() and the loop fills it, hashing each chunk
				// as it arrives.
				buffer = new byte[fis.available()];

				while ((_read = fis.read(buffer, _totalRead, buffer.length
						- _totalRead)) > 0) {
					md.update(buffer, _totalRead, _read);

					_totalRead += _read;
				}
			} else {
				fis = null;
			}

			if (null != fis) {
				if (Arrays.equals(md.digest(), entry.digest))
					return true;
			}
		} catch (IOException e) {
		} catch (NoSuchAlgorithmException e) {
		} finally {
			if (null != fis) {
				try {
					fis.close();
				} catch (IOException e) {
				}
			}
		}

		return false;
	}

	public short getFlags() {
		return flags;
	}

	public long getTotalSize() {
		return totalSize;
	}

	public ArrayList getEntries() {
		return entries;
	}

	public long getVersion() {
		return this.version;
	}

	public long getEntryCount() {
		return this.entryCount;
	}

	/**
	 * Stops at the first mismatch; with no entries it returns true.
	 */
	public boolean verifyAll(String basePath) {
		for (FileEntry entry : (ArrayList<FileEntry>) this.entries) {
			if (!this.verifyEntry(entry, basePath))
				return false;
		}

		return true;
	}
}
