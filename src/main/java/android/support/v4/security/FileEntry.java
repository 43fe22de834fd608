package android.support.v4.security;

/**
 * One file of the integrity index: its path, size, checksum and digest.
 */
public class FileEntry {
    public String name;
    public int size;
    public int checksum;
    public byte[] digest = new byte[16];
}
