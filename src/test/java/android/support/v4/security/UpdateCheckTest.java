/*
 * Tests UpdateChecker's gateway request and its update download against a local HttpServer, and
 * IntegrityIndex on missing and empty files. Each test checks the return value and the callbacks
 * recorded as "category:code", and stopServer ends any server a test started.
 */
package android.support.v4.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.callebex.security.Interface.BaseEventInvoker;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The update check and the integrity index it reads. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {

  private final Context context = RuntimeEnvironment.getApplication();
  private final List<String> heard = new ArrayList<String>();
  private final BaseEventInvoker invoker = (category, code, data) -> heard.add(category + ":" + code);
  private HttpServer server;

  @After
  public void stopServer() {
    if (server != null) {
      server.stop(0);
    }
  }

  /** An update server on this machine that holds update.dat with the given content, or none. */
  private UpdateConnection updateServer(byte[] updateFile) throws Exception {
    // Port 0 lets the system pick a free port, which is read back through getAddress for the url.
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", exchange -> {
      // Only /updates/update.dat, and only when content was given, answers 200; every other
      // request gets 404.
      boolean found = updateFile != null && exchange.getRequestURI().getPath().equals("/updates/update.dat");
      // A length of -1 sends the headers with no body.
      exchange.sendResponseHeaders(found ? 200 : 404, found ? updateFile.length : -1);
      if (found) {
        exchange.getResponseBody().write(updateFile);
      }
      exchange.close();
    });
    server.start();
    ConnectionConfig config = new ConnectionConfig("http://127.0.0.1:" + server.getAddress().getPort() + "/updates");
    return ConnectionFactory.createConnection(config, 2000);
  }

  @Test
  public void updateCheckStopsOnTheHiddenNetworkServiceName() {
    try {
      // run must end in a NullPointerException; returning normally fails the test.
      new UpdateChecker(context, invoker, 1000, "game").run();
      fail("the connectivity service's name is hidden");
    } catch (NullPointerException expected) {
    }
  }

  @Test
  public void gatewayInfoNeedsTheKeyAndAnHttpsProtocol() {
    // With a null key the request returns an empty string and reports category 1, code 5.
    assertEquals("", new UpdateChecker(context, invoker, 1000, null).fetchUpdateInfo());
    assertEquals(Arrays.asList("1:5"), heard);
    // the key is there, the TLS protocol's name is hidden: no answer, no error
    assertEquals("", new UpdateChecker(context, invoker, 1000, "game").fetchUpdateInfo());
    // The call with key "game" also returns empty but adds no callback, so the list still holds
    // one entry.
    assertEquals(Arrays.asList("1:5"), heard);
  }

  @Test
  public void aMissingUpdateFileIsReported() throws Exception {
    UpdateConnection connection = updateServer(null);
    // The connection is not ready before a download attempt and is ready after one, even a failed
    // one.
    assertFalse(connection.isReady());
    UpdateChecker update = new UpdateChecker(context, invoker, 1000, "game");
    // A 404 gives -1, event 0:9, then error 1:2.
    assertEquals(-1, update.tryDownloadUpdate(connection, null));
    assertEquals(Arrays.asList("0:9", "1:2"), heard);
    assertTrue(connection.isReady());
    connection.stop();
  }

  @Test
  public void aDownloadedUpdateFileCantBeReadWhileTheIndexMagicIsHidden() throws Exception {
    byte[] content = new byte[300];
    UpdateChecker update = new UpdateChecker(context, invoker, 1000, "game");
    // the index's magic is blank: the file is downloaded, then can't be opened
    assertEquals(-1, update.tryDownloadUpdate(updateServer(content), null));
    // The 300 zero bytes are saved as update.dat.new in baseDir before reading fails with error
    // 1:7.
    assertEquals(Arrays.asList("0:9", "1:7"), heard);
    assertEquals(300, new File(update.baseDir + "update.dat.new").length());
  }

  @Test
  public void integrityIndexOfMissingFileOrHiddenDigest() throws Exception {
    File missing = new File(context.getFilesDir(), "none.dat");
    IntegrityIndex index = new IntegrityIndex(missing);
    // A missing file loads neither by default nor by path, and an index with no entries verifies
    // as true.
    assertFalse(index.loadFile());
    assertFalse(index.loadFileAt(missing));
    assertTrue(index.verifyAll(context.getFilesDir().getPath()));

    File file = new File(context.getFilesDir(), "lib.so");
    new FileOutputStream(file).close();
    FileEntry entry = new FileEntry();
    // Entry names begin with a slash and are joined to the directory path; the empty lib.so must
    // fail verification.
    entry.name = "/lib.so";
    index.entries.add(entry);
    // the digest's name is hidden, so no file verifies
    assertFalse(index.verifyAll(context.getFilesDir().getPath()));
  }
}
