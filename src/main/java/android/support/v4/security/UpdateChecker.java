/*
 * Runs the update check on its own thread. It needs an active network, asks the gateway for its
 * answer, parses it, and tries each listed update server until one yields a usable index, then
 * stores the outcome for getResult. The result is -1 when nothing worked, 0 when the downloaded
 * index should replace the local one, and 1 when the local one is kept. Failures go to the event
 * invoker as errors instead of being thrown. GuardClient also calls fetchUpdateInfo directly after
 * the thread ends, which posts to the gateway a second time.
 */
package android.support.v4.security;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import com.callebex.security.GameGuard.GameGuardEventType;
import com.callebex.security.GameGuard.SecureObjectFactory;
import com.callebex.security.Interface.BaseEventInvoker;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class UpdateChecker extends Thread
{

    public Context context;
    public BaseEventInvoker eventInvoker;
    public IntegrityIndex updateFile;
    public int timeout;
    public String tag;
    public String baseDir;
    public final String updateFileName = "update.dat";

    public final String newUpdateFileName = "update.dat.new";
    public String gameId;
    /**
     * Written by run, so it is meaningful only after the thread has ended, for example after join.
     */
    private int result;
    /**
     * Set only when an old index file exists; it records whether that file loaded.
     */
    private boolean oldFileValid;
    /**
     * Once this is true, tryDownloadUpdate skips everything and returns -1.
     */
    private boolean downloaded;
    public int localVersion;
    /**
     * remoteVersion and remoteBuild are formatted into the remote folder name; they stay 0 unless
     * set from outside.
     */
    public int remoteVersion;
    public int remoteBuild;
    public final String gatewayHost = "gateway.example";
    public final int gatewayPort = 443;
    public final String infoPath = "/xGame/getInfo";

    public UpdateChecker(Context context, BaseEventInvoker eventInvoker, int timeout, String gameId)
    {
        tag = "GG_UPDATE";
        this.context = context;
        this.eventInvoker = eventInvoker;
        this.timeout = timeout;
        // The index file names are appended directly to this path, so any separator must come from
        // the suffix.
        baseDir = context.getApplicationContext().getFilesDir().toString() + ByteUtils.unscramble("");
        this.gameId = gameId;
    }

    @Override
    public void run()
    {
        result = performUpdate();
    }

    public int getResult()
    {
        return result;
    }

    public boolean isNetworkAvailable()
    {
        // getActiveNetworkInfo returns null when no network is active; both null and not-connected
        // count as unavailable.
        NetworkInfo networkinfo = ((ConnectivityManager)context.getSystemService(SecureObjectFactory.decodeString(""))).getActiveNetworkInfo();
        return networkinfo != null && networkinfo.isConnected();
    }

    public boolean isOldFileValid()
    {
        return oldFileValid;
    }

    public String fetchUpdateInfo()
    {
        // With no game id, no request is made: the null-key error is raised and the empty answer
        // is returned, which callers treat as a failed fetch.
        if (gameId == null)
        {
            if (eventInvoker != null) {
                eventInvoker.conditionCallback(GameGuardEventType.ERROR, GameGuardEventType.Error.ERROR_KEY_IS_NULL, null);
            }
            return "";
        }

        HttpPoster poster = new HttpPoster();
        List params = new ArrayList();

        params.add(new BasicNameValuePair(ByteUtils.unscramble(""), gameId));
        params.add(new BasicNameValuePair(SecureObjectFactory.decodeString(""), context.getPackageName()));
        params.add(new BasicNameValuePair(ByteUtils.unscramble(""), Settings.Secure.getString(context.getContentResolver(), SecureObjectFactory.decodeString(""))));
        // Every failure, whether a failed post or a null stream, ends as "", so callers only check
        // for the empty string.
        if (!poster.post(gatewayHost, gatewayPort, infoPath, params, timeout)) {
            return "";
        }

        InputStream stream = poster.getResponseStream();
        if (stream == null) {
            return "";
        }

        BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
        String s = "";
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine drops line breaks, so a multi-line answer is joined into one string;
                // JSON parsing is unaffected because breaks between tokens are only whitespace.
                s = s + line;
            }
        } catch (IOException e) {
            // a read failure keeps whatever was received so far
        } finally {
            try {
                reader.close();
                poster.disconnect();
            } catch (IOException e) {
            }
        }

        return s;
    }

    public int performUpdate() {
        int i;
        i = -1;
        // i stays -1 unless a server gives a result of 0 or 1.
        if (!isNetworkAvailable()) {
            if (eventInvoker != null) {
                eventInvoker.conditionCallback(GameGuardEventType.ERROR, GameGuardEventType.Error.ERROR_NETWORK_ACTIVATION, null);
            }
        } else {
            String s = fetchUpdateInfo();
            if (s.equals("")) {
                if (eventInvoker != null) {
                    eventInvoker.conditionCallback(GameGuardEventType.ERROR, GameGuardEventType.Error.ERROR_CONNECT_TO_GATEWAY_SERVER, null);
                }
            } else {

                ConfigParser parser = new ConfigParser(s);
                // If parsing fails, no server is tried, i stays -1, and the update-server error
                // below is reported.
                if (parser.parseConfig()) {

                    for (ConnectionConfig config : (ArrayList<ConnectionConfig>) parser.getEntries()) {
                        UpdateConnection connection = ConnectionFactory.createConnection(config, timeout);
                        // A fresh connection from createConnection has no HttpURLConnection yet,
                        // so isReady is false and the download is attempted.
                        if (!connection.isReady()) {

                            int j;
                            // The first server with a result of 0 or more wins. It is stopped here
                            // because break skips the stop call below.
                            if ((j = tryDownloadUpdate(connection, config)) >= 0) {
                                connection.stop();
                                i = j;
                                break;
                            }
                        }
                        // Releases the connection of a server that gave no result before moving to
                        // the next.
                        connection.stop();
                    }

                }

                // Reported once when no server gave a result, including an empty server list or a
                // failed parse.
                if (i == -1 && eventInvoker != null) {
                    eventInvoker.conditionCallback(GameGuardEventType.ERROR, GameGuardEventType.Error.ERROR_CONNECT_TO_UPDATE_SERVER, null);
                }
            }
        }

        return i;
    }

    @SuppressLint("DefaultLocale")
    public int tryDownloadUpdate(UpdateConnection connection, ConnectionConfig config)
    {
        int i;
        i = -1;
        if (!downloaded)
        {
            if (eventInvoker != null)
                eventInvoker.conditionCallback(GameGuardEventType.EVENT, GameGuardEventType.Event.UPDATE_CHECK, null);
            String s = String.format(ByteUtils.unscramble(""), Integer.valueOf(remoteVersion), Integer.valueOf(remoteBuild));
            // Downloads to the ".new" name so the current index stays untouched until the two are
            // compared.
            if (!connection.download(s, updateFileName, baseDir + newUpdateFileName))
            {
                if (eventInvoker != null)
                    eventInvoker.conditionCallback(GameGuardEventType.ERROR, GameGuardEventType.Error.ERROR_DOWNLOAD_UPDATE_FILE, null);
            }
            else
            {
                File file = new File(baseDir + newUpdateFileName);
                updateFile = new IntegrityIndex(file);
                if (!updateFile.loadFile())
                {
                    if (eventInvoker != null)
                        eventInvoker.conditionCallback(GameGuardEventType.ERROR, GameGuardEventType.Error.ERROR_OPEN_REMOTE_UPDATE_FILE, null);
                }
                else
                {
                    File oldFile = new File(baseDir + updateFileName);
                    // Each branch from here sets 0 when the new index should be taken: no old
                    // file, an unreadable old file, local files failing verification, or different
                    // flags.
                    if (!oldFile.exists())
                        i = 0;
                    else
                    {
                        IntegrityIndex oldIndex = new IntegrityIndex(oldFile);
                        oldFileValid = oldIndex.loadFile();
                        if (!oldFileValid)
                            i = 0;
                        else
                        if (!oldIndex.verifyAll(baseDir))
                        {
                            if (eventInvoker != null)
                                eventInvoker.conditionCallback(GameGuardEventType.DETECT, GameGuardEventType.Detect.Inner.DETECT_INVALID_LOCAL_HASH, null);
                            i = 0;
                        }
                        else
                        if (updateFile.getFlags() != oldIndex.getFlags())
                        {
                            i = 0;
                        }
                        else
                        {
                            // Examples: new version 5 against old 4 gives 0; both at 5 with 12
                            // entries against 10 gives 0; both at 5 with 10 against 10 gives 1;
                            // new 4 against old 5 gives 1.
                            if (updateFile.getVersion() > oldIndex.getVersion())
                            {
                                i = 0;
                            }
                            else if (updateFile.getVersion() == oldIndex.getVersion())
                            {
                                if (updateFile.getEntryCount() > oldIndex.getEntryCount())
                                    i = 0;
                                else
                                    i = 1;
                            }
                            else
                            {
                                i = 1;
                            }
                        }
                    }
                }
            }
        }
        return i;
    }

    // XOR-decodes from the end, alternating keys 0x4f and 0x1d
    public static String xorDecode(String s)
    {
        // Keys are counted from the last character, which always takes 0x4f: for length 3, indices
        // 2 and 0 take 0x4f and index 1 takes 0x1d; for length 4, index 0 takes 0x1d.
        int length = s.length();
        char[] cs = new char[length];
        int i = length - 1;
        while (i >= 0)
        {
            char charAt = s.charAt(i);
            int j = i - 1;
            cs[i] = (char)(charAt ^ 0x4f);
            if (j < 0)
                break;
            i = j - 1;
            cs[j] = (char)(s.charAt(j) ^ 0x1d);
        }
        return new String(cs);
    }
}
