/*
 * Tests under Robolectric how SecureStorage turns a parsed config into a payload, a secondary mask
 * and a version, and how it reports a licence status, resets out-of-range times and persists the
 * config. Also covers ConfigParser's checks, two DexDecryptor calls, HexCipher and the
 * little-endian ByteUtils helpers. The invoker records each callback in heard as
 * "category:code:data".
 */
package android.support.v4.security;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.callebex.security.Interface.BaseEventInvoker;

import java.io.ByteArrayOutputStream;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystem;

/** The config cache, module decryption and the encoders that stand alone. */
@RunWith(RobolectricTestRunner.class)
public class StorageTest {

  /**
   * Milliseconds in a day, used for installTime offsets from the shadow clock.
   */
  private static final long DAY = 86400000L;

  private final Context context = RuntimeEnvironment.getApplication();
  private final List<String> heard = new ArrayList<String>();
  private final BaseEventInvoker invoker = (category, code, data) -> heard.add(category + ":" + code + ":" + Arrays.toString(data));

  /**
   * The mask 578437695752307201 is 0x0807060504030201, whose little-endian bytes are 1 through 8;
   * only installTime varies between tests.
   */
  private static String config(long installTime) {
    return "{\"mask\":578437695752307201,\"secondaryMask\":5,\"names\":[\"ab\"],\"values\":[\"c\",\"de\"],"
        + "\"servers\":[\"http://update.example/u\"],\"installTime\":" + installTime + ",\"startTime\":7,\"endTime\":9,\"version\":3}";
  }

  @Test
  public void payloadHoldsMaskNamesAndValues() throws Exception {
    SecureStorage storage = new SecureStorage(context, invoker);
    // With false, the time fields are left as given; the time test shows what true changes.
    assertTrue(storage.buildPayload(new ConfigParser(config(0)), false));

    ByteArrayOutputStream expected = new ByteArrayOutputStream();
    // Expected layout: the mask as eight little-endian bytes, then the name count and each name as
    // a four-byte little-endian length and its bytes, then the values in the same way.
    expected.write(new byte[] {1, 2, 3, 4, 5, 6, 7, 8});
    expected.write(new byte[] {1, 0, 0, 0, 2, 0, 0, 0, 'a', 'b'});
    expected.write(new byte[] {2, 0, 0, 0, 1, 0, 0, 0, 'c', 2, 0, 0, 0, 'd', 'e'});
    assertArrayEquals(expected.toByteArray(), storage.getEncryptedData());
    assertArrayEquals(new byte[] {5, 0, 0, 0, 0, 0, 0, 0}, storage.getSecondaryData());
    assertEquals(3, storage.getVersion());
    assertTrue(heard.isEmpty());

    SecureStorage noSecondary = new SecureStorage(context, invoker);
    // Without secondaryMask there is no secondary data, yet the payload still builds.
    assertTrue(noSecondary.buildPayload(new ConfigParser("{\"mask\":1,\"names\":[],\"values\":[]}"), false));
    assertNull(noSecondary.getSecondaryData());
  }

  @Test
  public void licenceStatusIsReportedAsDetectionFourteen() {
    new SecureStorage(context, invoker).buildPayload(new ConfigParser("{\"mask\":1,\"names\":[],\"values\":[],\"errorCode\":2}"), false);
    // errorCode 2 reaches the invoker once, as category 2, code 14 and a one-byte payload holding
    // 2.
    assertEquals(Arrays.asList("2:14:[2]"), heard);
  }

  @Test
  public void encodedTimesOlderThanAWeekOrFromTheFutureAreReset() {
    long now = ShadowSystem.currentTimeMillis(); // the clock that Robolectric gives android.* code
    SecureStorage storage = new SecureStorage(context, invoker);
    // Eight days old and one day ahead both fall outside the accepted window; six days old,
    // checked below, stays inside.
    for (long installTime : new long[] {now - 8 * DAY, now + DAY}) {
      ConfigParser old = new ConfigParser(config(installTime));
      storage.buildPayload(old, false);
      assertEquals(7, old.getSettings().startTime);
      // Only the true flag applies the check, resetting start and end to 0.
      storage.buildPayload(old, true);
      assertEquals(0, old.getSettings().startTime);
      assertEquals(0, old.getSettings().endTime);
    }
    ConfigParser recent = new ConfigParser(config(now - 6 * DAY));
    storage.buildPayload(recent, true);
    assertEquals(7, recent.getSettings().startTime);
  }

  @Test
  public void configIsKeptAndReadBack() {
    SecureStorage storage = new SecureStorage(context, invoker);
    // Robolectric starts each test with empty app storage, so there is nothing to load yet.
    assertFalse(storage.loadFromFile());
    ConfigParser config = new ConfigParser(config(0));
    storage.buildPayload(config, false);
    storage.saveToFile(config);

    SecureStorage later = new SecureStorage(context, invoker);
    // A fresh instance reads back the payload and secondary data that the first one saved.
    assertTrue(later.loadFromFile());
    assertArrayEquals(storage.getEncryptedData(), later.getEncryptedData());
    assertArrayEquals(storage.getSecondaryData(), later.getSecondaryData());
  }

  @Test
  public void configParserReadsServersAndRejectsWhatItCantRead() {
    ConfigParser config = new ConfigParser(config(0));
    assertTrue(config.parseConfig());
    assertEquals("http://update.example/u", ((ConnectionConfig) config.getEntries().get(0)).url);
    assertEquals(Arrays.asList("c", "de"), config.getValues());
    // Each input lacks something the parser needs: text, JSON, an object, a mask, a numeric mask,
    // a names array or values. Both parseConfig and buildPayload must refuse every one of them.
    for (String bad : new String[] {"", "<html>", "[]", "{\"names\":[],\"values\":[]}",
        "{\"mask\":\"x\",\"names\":[],\"values\":[]}", "{\"mask\":1,\"names\":\"ab\",\"values\":[]}", "{\"mask\":1,\"names\":[]}"}) {
      assertFalse(bad, new ConfigParser(bad).parseConfig());
      assertFalse(bad, new SecureStorage(context, invoker).buildPayload(new ConfigParser(bad), false));
    }
  }

  @Test(expected = GeneralSecurityException.class)
  public void moduleKeyCantBeReadWhileItsFactoryNameIsHidden() throws Exception {
    // initPublicKey must throw a GeneralSecurityException; a normal return or another exception
    // type fails the test.
    new DexDecryptor(context).initPublicKey(new byte[] {1});
  }

  @Test
  public void modulePayloadIsNotDecryptedWhileItsStreamNameIsHidden() throws Exception {
    // readPayload must yield null for this five-byte input.
    assertNull(new DexDecryptor(context).readPayload("SOX\1\0".getBytes()));
  }

  @Test
  public void hexCipherEncodesWithItsKeyStream() {
    // mode 2, seed 5, the masked length 0x69 0x43, then 'A' ^ 0x70; the zero padding's text is hidden
    assertEquals("25694370", HexCipher.encodeHex("A", 5));
    // Empty text encodes to empty text and null to null.
    assertEquals("", HexCipher.encodeHex("", 5));
    assertNull(HexCipher.encodeHex(null, 5));
    // the marker is hidden: no text is taken for encoded
    assertEquals("25694370", HexCipher.decodeHex("25694370"));
  }

  @Test
  public void byteUtilsReadAndWriteLittleEndian() {
    byte[] buffer = new byte[8];
    // 0x80402010 is written low byte first and is negative as an int; readUnsignedInt returns
    // those same four bytes as an int.
    ByteUtils.writeIntLe(0x80402010, buffer);
    assertArrayEquals(new byte[] {0x10, 0x20, 0x40, (byte) 0x80, 0, 0, 0, 0}, buffer);
    assertEquals(0x80402010, ByteUtils.readUnsignedInt(buffer));
    // readUnsignedLong gives the positive 2151686160, and readShort takes only the two low bytes.
    assertEquals(0x80402010L, ByteUtils.readUnsignedLong(buffer));
    assertEquals(0x2010, ByteUtils.readShort(buffer));
    // readInt keeps the sign of the 0xff byte and gives -1, while readUnsignedInt masks it to 255.
    assertEquals(-1, ByteUtils.readInt(new byte[] {-1, 0, 0, 0}));
    assertEquals(255, ByteUtils.readUnsignedInt(new byte[] {-1, 0, 0, 0}));
    ByteUtils.writeLongLe(0x0102030405060708L, buffer);
    assertEquals("0807060504030201", ByteUtils.toHexAll(buffer));
    assertEquals(new String(new char[] {'a' ^ 68, 'b' ^ 14}), ByteUtils.unscramble("ab"));
    // Matches don't overlap: "aa" counts twice in "aaaaa", not four times. Null text or an empty
    // pattern counts 0.
    assertEquals(2, ByteUtils.countOccurrences("aaaaa", "aa"));
    assertEquals(0, ByteUtils.countOccurrences(null, "a"));
    assertEquals(0, ByteUtils.countOccurrences("abc", ""));
  }
}
