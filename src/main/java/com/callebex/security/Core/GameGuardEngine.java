/*
 * Connects a native detection engine to the host app. The constructor loads a native library,
 * copies bundled assets into the app's files directory, decrypts and loads a second library, and
 * creates the secure-library objects. startSession builds a random session id, decrypts a file
 * named after it, starts the native engine with that path, and then starts the monitors and a
 * PendingEventDispatcher. The native side calls back through conditionCallback with events, errors
 * and detections: detections that arrive before ENGINE_INITIALIZED are queued, and later ones are
 * reported once per code and passed to the listener once per group. Helper threads reach private
 * state through the static accessors, and shutdown waits on lock for startMonitors to finish.
 */
package com.callebex.security.Core;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.security.ActivityFinisher;
import android.support.v4.security.CrashDataReceiver;
import android.support.v4.security.DetectionReporter;
import android.support.v4.security.DexDecryptor;
import android.support.v4.security.HiddenString;
import android.support.v4.security.IntegrityWatcher;
import android.support.v4.security.MultipartRequest;
import android.support.v4.security.NetworkCheckThread;
import android.support.v4.security.PendingEvent;
import android.support.v4.security.PendingEventDispatcher;
import android.support.v4.security.StopRequestWatcher;
import android.support.v4.security.WarningThread;

import com.callebex.security.Exception.GameGuardException;
import com.callebex.security.GameGuard.GameGuardEventListener;
import com.callebex.security.GameGuard.GameGuardEventParser;
import com.callebex.security.GameGuard.GameGuardEventType;
import com.callebex.security.GameGuard.SecureLibrary;
import com.callebex.security.GameGuard.SecureObjectFactory;
import com.callebex.security.Interface.BaseEventInvoker;
import com.callebex.security.Interface.ObjectFactory;
import com.callebex.security.Interface.ObjectIntegrityManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Queue;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class GameGuardEngine
        implements BaseEventInvoker
{
    /**
     * Starting value of every detection payload string, and the protocol argument of the upload
     * URL in cleanCache.
     */
    private static final String emptyText = "";
    private GameGuardEventListener eventListener = null;
    /**
     * Set first in the constructor, so that the conditionCallback calls made through self during
     * construction already have a target.
     */
    private GameGuardEngine self = null;

    private Context context = null;
    private BroadcastReceiver receiver;

    /**
     * Set only by an ERROR_NETWORK_ACTIVATION error when no listener is attached; helpers read it
     * through isStopRequested.
     */
    private boolean stopRequested = false;

    private String sessionId = null;

    private IntegrityWatcher integrityWatcher = null;
    private StopRequestWatcher stopRequestWatcher = null;

    private boolean started = false;
    private Thread warningThread = null;

    /**
     * Bit code-1 set means that detection code does not start the warning thread; startSession ORs
     * the mask bytes into it.
     */
    private long enabledMask = 0L;
    /**
     * The last payload CRC for three detection kinds: root processes, bad applications and libc
     * strings. When a new payload's CRC differs, the reported and detected flags are cleared so
     * the changed payload goes out again.
     */
    private long processCrc = 0L;
    private long moduleCrc = 0L;
    private long stringCrc = 0L;
    private boolean debugMode = true;

    /**
     * Set by requestStop before the native stop; helpers read it through isStopping.
     */
    private boolean stopping = false;
    /**
     * When true, detection codes are used directly as group ids instead of going through
     * mapEventToGroup.
     */
    private boolean packageMatches = false;
    private String userKey = null;

    /**
     * PendingEvent records for detections received while ready is false; helpers reach it through
     * getPendingEvents.
     */
    private Queue pendingEvents = new LinkedList();
    /**
     * Set to true only by the ENGINE_INITIALIZED event; no code in this class clears it.
     */
    private boolean ready = false;

    /**
     * 64 names indexed by detection code, used as the event name in each DetectionReporter; the
     * size matches the 64-slot flag arrays.
     */
    private String[] eventNames = {
            HiddenString.decode(""), HiddenString.decode(""), HiddenString.decode(""), HiddenString.decode(""), HiddenString.decode(""), HiddenString.decode(""), HiddenString.decode(""), HiddenString.decode(""),
            HiddenString.decode(""), HiddenString.decode(""), HiddenString.decode(""), HiddenString.decode(""), HiddenString.decode(""), HiddenString.decode(""), HiddenString.decode(""), HiddenString.decode(""),
            HiddenString.decode(""), HiddenString.decode(""), HiddenString.decode(""), HiddenString.decode(""), HiddenString.decode(""), HiddenString.decode(""), HiddenString.decode(""), HiddenString.decode(""),
            HiddenString.decode(""), HiddenString.decode(""), HiddenString.decode(""), HiddenString.decode(""), HiddenString.decode(""), HiddenString.decode(""), HiddenString.decode(""), HiddenString.decode(""),
            HiddenString.decode(""), HiddenString.decode(""), HiddenString.decode(""), HiddenString.decode(""), HiddenString.decode(""), HiddenString.decode(""), HiddenString.decode(""), HiddenString.decode(""),
            HiddenString.decode(""), HiddenString.decode(""), HiddenString.decode(""), HiddenString.decode(""), HiddenString.decode(""), HiddenString.decode(""), HiddenString.decode(""), HiddenString.decode(""),
            HiddenString.decode(""), HiddenString.decode(""), HiddenString.decode(""), HiddenString.decode(""), HiddenString.decode(""), HiddenString.decode(""), HiddenString.decode(""), HiddenString.decode(""),
            HiddenString.decode(""), HiddenString.decode(""), HiddenString.decode(""), HiddenString.decode(""), HiddenString.decode(""), HiddenString.decode(""), HiddenString.decode(""), HiddenString.decode("")
    };

    /**
     * Static, so each successful construction replaces the library and factory that
     * getSecureLibrary and getObjectFactory hand to all callers.
     */
    private static SecureLibrary secureLibrary = null;
    private static ObjectFactory objectFactory = null;


    /**
     * Host and path of the upload target that cleanCache combines with defaultPort into a URL.
     */
    private final String uploadHost = "";
    private final String uploadPath = "";
    private final int defaultPort = 80;
    private final String intLabel = "";

    /**
     * Set to 0 by the constructor; nextEventCount pre-increments it, so its first call returns 1.
     */
    private int eventCounter;
    /**
     * Guards started: startMonitors notifies on it and shutdown waits on it.
     */
    private Object lock;
    /**
     * Indexed by detection code; an entry becomes true once a DetectionReporter has been started
     * for that code.
     */
    private boolean[] reportedFlags;
    /**
     * Indexed by group id; an entry becomes true once the listener's onDetected has been called
     * for that group.
     */
    private boolean[] detectedFlags;

    private ObjectIntegrityManager integrityManager;

    /**
     * Static accessors that let helper classes built around an engine read or change its private
     * state.
     */
    public static boolean isReady(GameGuardEngine engine) { return engine.ready; }
    public static ObjectIntegrityManager getIntegrityManager(GameGuardEngine engine) { return engine.integrityManager; }
    public static int nextEventCount(GameGuardEngine engine) { return ++engine.eventCounter; }
    public static Context getContext(GameGuardEngine engine) { return engine.context; }
    public static Queue getPendingEvents(GameGuardEngine engine) { return engine.pendingEvents; }
    public static boolean isStopping(GameGuardEngine engine) { return engine.stopping; }
    public static void stopEngineOf(GameGuardEngine engine) { engine.stopEngine(); }
    public static void cleanCacheOf(GameGuardEngine engine) { engine.cleanCache(); }
    public static boolean isStopRequested(GameGuardEngine engine) { return engine.stopRequested; }
    public static GameGuardEngine getSelf(GameGuardEngine engine) { return engine.self; }

    /**
     * Construction order matters: self, context and flags are set first, then the assets are
     * copied and the library decrypted, then the flag arrays and secure objects are set up.
     */
    public GameGuardEngine(Context context, GameGuardEventListener listener, boolean debug)
    {
        this.self = this;
        this.context = context;
        this.eventListener = listener;
        this.eventCounter = 0;
        this.debugMode = debug;

        // compareTo returns 0 only for equal strings, so this tests for an exact package-name
        // match.
        this.packageMatches = (this.context.getPackageName().compareTo(HiddenString.decode("")) == 0);

        this.lock = new Object();

        byte[] pubKey = {};
        try {
            // A load failure is swallowed, so construction continues without the library.
            System.loadLibrary(HiddenString.decode(""));
        } catch (UnsatisfiedLinkError e) {

        }
        // Copies the bundled assets into the files directory before the decryption step below;
        // each copy is skipped when its target file already exists.
        copyAssetsToFiles();

        try
        {
            DexDecryptor loader = new DexDecryptor(this.context);
            loader.initPublicKey(pubKey);
            if (!loader.decryptFileTo(HiddenString.decode(""), HiddenString.decode("")))
                throw new IOException();

            // The decrypted library is loaded from the files directory and its file is then
            // deleted, together with a second file; the library stays loaded after its file is
            // unlinked.
            File file = new File(this.context.getFilesDir().getAbsolutePath() + HiddenString.decode(""));
            System.load(file.getAbsolutePath());

            file.delete();

            new File(this.context.getFilesDir().getAbsolutePath() + HiddenString.decode("")).delete();

        } catch (Exception exception) {
            // Any failure in this block, including decryptFileTo returning false, reports
            // ERROR_MANDATORY_FILE_DOES_NOT_EXIST. With no listener attached, that finishes the
            // activity on the UI thread, which needs context to be an Activity.
            self.conditionCallback(GameGuardEventType.ERROR, GameGuardEventType.Error.ERROR_MANDATORY_FILE_DOES_NOT_EXIST, null);
        }

        // Both arrays hold 64 slots, one indexed by code and one by group id; the loop writes the
        // same false values Java already gives new arrays.
        this.reportedFlags = new boolean[64];
        this.detectedFlags = new boolean[64];
        for(int index = 0; index < 64; ++index)
        {
            this.reportedFlags[index] = false;
            this.detectedFlags[index] = false;
        }

        // If a GameGuardException is thrown, the static fields and integrityManager keep their
        // earlier values, which are null on first construction.
        try {
            secureLibrary = new SecureLibrary(this.context, this);
            objectFactory = (ObjectFactory)secureLibrary.newInstance(HiddenString.decode(""));
            this.integrityManager = SecureObjectFactory.newInstanceOfObjectIntegrityManager();
        } catch (GameGuardException ggException) { }
    }

    @SuppressLint({"TrulyRandom"})
    public boolean startSession(byte[] params, byte[] mask)
            throws GameGuardException
    {
        // Started before any session setup, so it runs even if a later step returns false.
        new NetworkCheckThread(this).start();

        int index = 0;
        // A null mask leaves enabledMask unchanged, so every nonzero code may start the warning
        // thread. A non-null mask must have at least 8 bytes, and repeated calls accumulate bits.
        // Example: bytes 05 00 00 00 00 00 00 00 give 0x5, which suppresses codes 1 and 3.
        if (mask != null) {
            // Assemble the 64-bit mask from the first 8 bytes, little-endian
            for (index = 0; index < 8; ++index) {
                // The & 0xFFL stops sign extension: without it, byte 0x80 would become -128 and
                // set every higher bit.
                this.enabledMask |= (
                        mask[index] & 0xFFL) << index * 8;
            }
        }
        MessageDigest digest;
        try {
            // The algorithm name is a decoded string; a lookup failure is rethrown as
            // GameGuardException carrying the cause's own cause.
            digest = MessageDigest.getInstance(HiddenString.decode(""));
        } catch (Exception e) {
            throw new GameGuardException(HiddenString.decode(""), e.getCause());
        }
        SecureRandom random = new SecureRandom();

        // Two separate 256-byte random blocks are fed to the digest, and its output becomes the
        // session id.
        byte[] randomBytes = new byte[256];
        random.nextBytes(randomBytes);
        digest.update(randomBytes);

        random.nextBytes(randomBytes);
        digest.update(randomBytes);

        // Signum 1 makes the digest read as positive, and toString(16) drops leading zeros, so the
        // id length can vary. Example: a digest starting 00 0A yields hex starting "a".
        this.sessionId = new BigInteger(1, digest.digest()).toString(16);

        byte[] pubKey = {  };
        try
        {
            DexDecryptor loader = new DexDecryptor(this.context);
            loader.initPublicKey(pubKey);
            // The decrypted output is named by the session id, which then builds the path passed
            // to startEngine below.
            if (!loader.decryptFileTo(HiddenString.decode(""), this.sessionId))
                throw new IOException();

        } catch (Exception exception) {
            self.conditionCallback(GameGuardEventType.ERROR, GameGuardEventType.Error.ERROR_MANDATORY_FILE_DOES_NOT_EXIST, null);
            return false;
        }

        // A negative return from the native startEngine is treated as an initialisation failure.
        if (startEngine(this.context, this.context.getFilesDir().getAbsolutePath() + HiddenString.decode("") + this.sessionId, params) < 0) {
            self.conditionCallback(GameGuardEventType.ERROR, GameGuardEventType.Error.ERROR_ENGINE_INIT, null);
            return false;
        }

        // The receiver must exist before startMonitors registers it.
        this.receiver = new CrashDataReceiver(this);
        startMonitors();

        // The dispatcher starts last, after the native engine and the monitors are running.
        new PendingEventDispatcher(this).start();

        return true;
    }

    /**
     * Dispatches by category. EVENT forwards to the listener and marks the engine ready on
     * ENGINE_INITIALIZED. ERROR goes to the listener or falls back to default handling. DETECT
     * builds a payload string, reports it and notifies the listener. Categories with no case are
     * ignored.
     */
    @Override
    public void conditionCallback(int category, int code, byte[] data)
    {
        int groupId;

        switch (category)
        {
            case GameGuardEventType.EVENT:
            {
                if (this.eventListener != null)
                    this.eventListener.onEvent(code, data);
                if (code == GameGuardEventType.Event.ENGINE_INITIALIZED) {
                    this.ready = true;
                }
                break;
            }
            case GameGuardEventType.ERROR:
            {
                // A fatal engine error starts another NetworkCheckThread before the error reaches
                // the listener.
                if (code == GameGuardEventType.Error.ERROR_LIBENGINE_FATAL) {
                    new NetworkCheckThread(this).start();
                }
                // When a listener is attached it receives the error, and the default handling
                // below (the stop request and finishing the activity) is skipped.
                if (this.eventListener != null) {
                    this.eventListener.onError(code, data);
                    return;
                }
                if (code == GameGuardEventType.Error.ERROR_NETWORK_ACTIVATION) {
                    this.stopRequested = true;
                }
                if (code == GameGuardEventType.Error.ERROR_MANDATORY_FILE_DOES_NOT_EXIST) {
                    ((Activity)this.context).runOnUiThread(new ActivityFinisher(this));
                }
                return;
            }
            case GameGuardEventType.DETECT:
            {
                // Example: with packageMatches false, code 16 maps to group 4; with it true, the
                // group is 16.
                if (!this.packageMatches) {
                    groupId = mapEventToGroup(code);
                }
                else {
                    groupId = code;
                }

                // Events arriving before the engine is ready are queued
                if (!this.ready) {
                    // The record keeps the raw code, category and data, and no flag is touched for
                    // it now.
                    PendingEvent record = new PendingEvent(this);
                    record.code = code;
                    record.category = category;
                    record.data = data;
                    this.pendingEvents.add(record);
                    return;
                }

                String dataStr = emptyText;
                Object[] parsed;
                int index;

                switch (code) {
                    case GameGuardEventType.Detect.Inner.DETECT_INVALID_LIBC_SO: {
                        // The parsed strings are joined, each followed by a separator, and CRC'd.
                        // If the CRC differs from the stored one, the flags for this code and
                        // group are cleared and the new CRC is stored. The stored CRC starts at 0,
                        // so the first payload, unless its CRC is 0, stores its value; a repeat of
                        // the same strings leaves the flags set, so nothing new is reported.
                        parsed = GameGuardEventParser.getInstance().parse(category, code, data);
                        CRC32 crc = new CRC32();
                        for (index = 0; index < parsed.length; ++index) {
                            dataStr = dataStr.concat((String)parsed[index]).concat(HiddenString.decode(""));
                            crc.update(((String)parsed[index]).getBytes());
                        }
                        if (crc.getValue() != this.stringCrc) {
                            this.reportedFlags[code] = false;
                            this.detectedFlags[groupId] = false;

                            this.stringCrc = crc.getValue(); }
                        break;
                    }
                    case GameGuardEventType.Detect.Inner.DETECT_INVALID_ODEX_IN_MEMORY:
                    {
                        // Depending on a system property's prefix, the payload is either a fixed
                        // text or the raw data bytes decoded with the platform charset between two
                        // fixed texts.
                        String property = System.getProperty(HiddenString.decode(""));
                        if ((property != null) && (property.startsWith(HiddenString.decode(""))))
                            dataStr = dataStr.concat(HiddenString.decode(""));
                        else
                            dataStr = dataStr.concat(HiddenString.decode(""))
                                    .concat(new String(data, 0, data.length))
                                    .concat(HiddenString.decode(""));
                        break;
                    }
                    case GameGuardEventType.Detect.Inner.DETECT_BAD_APPLICATION_INSTALLED: {
                        parsed = GameGuardEventParser.getInstance().parse(category, code, data);
                        CRC32 crc = new CRC32();
                        for (index = 0; index < parsed.length; ++index) {
                            dataStr = dataStr.concat((String)parsed[index]).concat(HiddenString.decode(""));
                            crc.update(((String)parsed[index]).getBytes());
                        }
                        if (crc.getValue() != this.moduleCrc) {
                            this.reportedFlags[code] = false;
                            this.detectedFlags[groupId] = false;

                            this.moduleCrc = crc.getValue(); }
                        break;
                    }
                    case GameGuardEventType.Detect.Inner.DETECT_WEIRD_ROOT_PROCESS: {
                        parsed = GameGuardEventParser.getInstance().parse(category, code, data);
                        CRC32 crc = new CRC32();
                        for (index = 0; index < parsed.length; ++index) {
                            // Here a separator goes only between command lines, not after the last
                            // one, unlike the two other CRC cases.
                            dataStr = dataStr.concat(((GameGuardEventParser.Process)parsed[index]).cmdline);
                            if (index < parsed.length - 1)
                                dataStr = dataStr.concat(HiddenString.decode(""));
                            crc.update(((GameGuardEventParser.Process)parsed[index]).cmdline.getBytes());
                        }
                        if (crc.getValue() != this.processCrc) {
                            this.reportedFlags[code] = false;
                            this.detectedFlags[groupId] = false;

                            this.processCrc = crc.getValue();
                        }
                        break;
                    }
                    // Builds the package name plus the current time. If data[0] is 2, it starts a
                    // warning thread and returns, skipping reporting and the listener; otherwise
                    // it falls through into default, which also appends the raw data.
                    case 14: {
                        Date date = new Date();
                        SimpleDateFormat formatter = new SimpleDateFormat(HiddenString.decode(""), Locale.KOREA);
                        dataStr = dataStr.concat(this.context.getPackageName())
                                .concat(HiddenString.decode("")).concat(formatter.format(date));
                        if ((data != null) && (data[0] == 2)) {
                            new WarningThread(this).start();
                            return;
                        }
                    }
                    // Payloads of 0 or 1 byte add nothing here.
                    default: if ((data != null) && (data.length > 1)) {
                        dataStr = dataStr.concat(new String(data, 0, data.length));
                    }
                }

                // Each event code is reported once until its payload changes
                if ((code != 0) && (!this.reportedFlags[code]))
                    try
                    {
                        // The package key comes from the app's manifest meta-data, and an empty
                        // payload is replaced by a decoded default text. If the package lookup
                        // fails, nothing is reported and the flag stays false, so the next event
                        // for this code tries again.
                        ApplicationInfo info = this.context.getPackageManager().getApplicationInfo(
                                this.context.getPackageName(), PackageManager.GET_META_DATA
                        );
                        String packageKey = info.metaData.getString(HiddenString.decode(""));

                        new DetectionReporter(
                                this.context,
                                this.userKey,
                                packageKey,
                                this.eventNames[code],
                                dataStr.equals("") ? HiddenString.decode("") : dataStr,
                                buildVersionString()
                        ).start();
                        // Set only after the reporter thread has started.
                        this.reportedFlags[code] = true;
                    }
                catch (PackageManager.NameNotFoundException e)
                {
                }
                // Code 14 never reaches onDetected; each group is passed to the listener once,
                // until a CRC change clears its flag.
                if ((this.eventListener != null) && (code != 14) && (!this.detectedFlags[groupId])) {
                    this.detectedFlags[groupId] = true;
                    this.eventListener.onDetected(groupId, data);
                }
                // Starts the warning thread once per engine, for a nonzero code whose bit code-1
                // is clear. Example: code 3 checks bit value 4. Because warningThread stays set,
                // later detections do not start another thread here.
                if (((this.enabledMask & 1L << code - 1) == 0L) && (code != 0) && (this.warningThread == null)) {
                    this.warningThread = new WarningThread(this);
                    this.warningThread.start();
                }
                return;
            }
        }
    }

    /**
     * Does nothing while started is true. It registers the receiver, starts both watchers, resumes
     * the native engine, and finally sets started under lock and wakes any shutdown waiting for
     * it.
     */
    public void startMonitors()
    {
        if (!this.started) {
            if (this.context != null) {
                this.context.registerReceiver(
                        this.receiver,
                        new IntentFilter(HiddenString.decode(""))
                );
            }

            // Assigned before started is set; shutdown treats a non-null watcher with started
            // false as a startMonitors still under way.
            this.integrityWatcher = new IntegrityWatcher(this, null);
            this.integrityWatcher.start();

            this.stopRequestWatcher = new StopRequestWatcher(this, null);
            this.stopRequestWatcher.start();

            resume();

            synchronized (this.lock) {
                this.started = true;
                this.lock.notifyAll();
            }
        }
    }

    /**
     * Each entry is named by the file's full path. Any IO failure, including a subdirectory in the
     * list that FileInputStream cannot open, returns false; the stream is closed in every case.
     */
    private boolean zipFiles(File[] files, String outputPath)
    {
        ZipOutputStream out = null;

        byte[] buffer = new byte[1024];
        int count;
        try {
            out = new ZipOutputStream(new FileOutputStream(outputPath));
            for (File file : files) {
                out.putNextEntry(new ZipEntry(file.getPath()));
                try (FileInputStream input = new FileInputStream(file)) {
                    while ((count = input.read(buffer)) > 0) {
                        out.write(buffer, 0, count);
                    }
                }
            }
        } catch (FileNotFoundException e) {
            return false;
        } catch (IOException e) {
            return false;
        } finally {
            try {
                if (out != null) {
                    // closeEntry finishes the last entry before close writes the archive's end.
                    out.closeEntry();
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    /**
     * Zips a cache subdirectory into an archive named from the cache directory and the current
     * time in milliseconds, then uploads it with the package name. The files and archive are
     * deleted only after the upload succeeds. An empty directory, a failed zip or an upload
     * exception returns early and leaves the files in place.
     */
    private void cleanCache()
    {
        String cacheDirPath = this.context.getCacheDir().toString() + HiddenString.decode("");
        String outputPath = String.format(
                HiddenString.decode(""),
                this.context.getCacheDir().toString(),
                Long.toString(System.currentTimeMillis())
        );
        File dir = new File(cacheDirPath);

        if (dir.exists()) {
            File[] files = dir.listFiles();
            if (files.length == 0) {
                return;
            }
            if (!zipFiles(files, outputPath)) {
                return;
            }

            MultipartRequest request = null;
            try
            {
                // The URL is built from emptyText as the protocol together with the fixed host,
                // port and path.
                request = new MultipartRequest(new URL(emptyText, uploadHost, defaultPort, uploadPath), 3);
                request.setTimeout(3000);
                request.addField(HiddenString.decode(""), this.context.getPackageName());
                request.addField(HiddenString.decode(""), HiddenString.decode(""));
                request.addFile(HiddenString.decode(""), new File(outputPath));
                request.send();
            }
            catch (MalformedURLException e) {
                return;
            } catch (IOException e) {
                return;
            } finally {
                if (request != null)
                    request.disconnect();
            }

            // Deletion runs only when send returned without throwing.
            for (File file : files) {
                file.delete();
            }
            new File(outputPath).delete();
        }
    }

    public void shutdown()
    {
        // waits for a startMonitors() under way; returns if the monitors aren't started
        synchronized (this.lock) {
            while (!this.started) {
                // A null watcher while not started means startMonitors has not begun, so there is
                // nothing to undo; otherwise it waits for the notifyAll. An interrupt is printed
                // and the wait repeats.
                if (this.integrityWatcher == null)
                    return;
                try {
                    this.lock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        if (this.context != null) {
            try {
                // Unregistering errors are ignored, for example when the receiver was never
                // registered.
                this.context.unregisterReceiver(this.receiver);
            }
            catch (Exception e)
            {
            }
        }
        try {
            if (this.integrityWatcher != null) {
                this.integrityWatcher.shutdown();
                this.integrityWatcher = null;
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        try {
            if (this.stopRequestWatcher != null) {
                this.stopRequestWatcher.shutdown();
                this.stopRequestWatcher = null;
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Pauses the native engine, the counterpart of resume in startMonitors.
        pause();

        synchronized (this.lock) {
            // Cleared last, so a later startMonitors call can run again.
            this.started = false;
        }
    }

    public void requestStop()
    {
        // The flag is set before the native stop, so helpers checking isStopping already see it.
        this.stopping = true;
        stopEngine();
    }

    public int sendCommand(int id, byte[] input, byte[] output)
    {
        // Passes straight through to the native command and returns its result.
        return command(id, input, output);
    }

    public String buildVersionString()
    {
        // Formats a decoded pattern with two fixed numbers and the native version values of types
        // 1, 6 and 7.
        return String.format(
                HiddenString.decode(""),
                4,
                getVersion(1),
                33,
                getVersion(6),
                getVersion(7)
        );
    }

    /**
     * Copies up to four assets into the files directory, each only when its target is missing. The
     * first two pick their asset name by comparing Build.CPU_ABI. IO failures are ignored and
     * simply leave the file absent; mode 0 is Context.MODE_PRIVATE.
     */
    private void copyAssetsToFiles()
    {
        String fileName = HiddenString.decode("");
        boolean isArmeabi = Build.CPU_ABI.compareTo(HiddenString.decode("")) == 0;

        if (isArmeabi) {
            fileName = HiddenString.decode("");
        }

        if (!new File(this.context.getFilesDir().getAbsolutePath() + HiddenString.decode("")).exists())
            try (InputStream packageInputStream = this.context.getAssets().open(
                        HiddenString.decode("") + fileName + HiddenString.decode("")
                ))
            {
                if (packageInputStream != null) {
                    try (FileOutputStream packageOutputStream = this.context.openFileOutput(HiddenString.decode(""), 0)) {
                        byte[] buffer = new byte[4096];
                        int len = 0;

                        while ((len = packageInputStream.read(buffer)) > 0) {
                            packageOutputStream.write(buffer, 0, len);
                        }
                    }
                }
            }
            catch (IOException e) {
            }
        if (!new File(this.context.getFilesDir().getAbsolutePath() + HiddenString.decode("")).exists())
            try (InputStream enginePackageInputStream = this.context.getAssets().open(
                        HiddenString.decode("") + fileName + HiddenString.decode("")
                ))
            {
                if (enginePackageInputStream != null) {
                    try (FileOutputStream enginePackageOutputStream = this.context.openFileOutput(HiddenString.decode(""), 0)) {
                        byte[] buffer = new byte[4096];
                        int len = 0;

                        while ((len = enginePackageInputStream.read(buffer)) > 0) {
                            enginePackageOutputStream.write(buffer, 0, len);
                        }
                    }
                }
            }
            catch (IOException e) {
            }
        if (!new File(this.context.getFilesDir().getAbsolutePath() + HiddenString.decode("")).exists())
            try (InputStream packageInputStream = this.context.getAssets().open(HiddenString.decode("")))
            {
                if (packageInputStream != null) {
                    try (FileOutputStream packageOutputStream = this.context.openFileOutput(HiddenString.decode(""), 0)) {
                        byte[] buffer = new byte[4096];
                        int len = 0;

                        while ((len = packageInputStream.read(buffer)) > 0) {
                            packageOutputStream.write(buffer, 0, len);
                        }
                    }
                }
            }
            catch (IOException e) {
            }
        if (!new File(this.context.getFilesDir().getAbsolutePath() + HiddenString.decode("")).exists())
            try (InputStream packageInputStream = this.context.getAssets().open(HiddenString.decode("")))
            {
                if (packageInputStream != null) {
                    try (FileOutputStream packageOutputStream = this.context.openFileOutput("", 0)) {
                        byte[] buffer = new byte[4096];
                        int len = 0;

                        while ((len = packageInputStream.read(buffer)) > 0) {
                            packageOutputStream.write(buffer, 0, len);
                        }
                    }
                }
            }
            catch (IOException e) {
            }
    }

    /**
     * Codes not listed map to group 0; codes 1 to 20 fall into groups 1 to 7, and codes 32 to 40
     * into groups 32 to 34. Example: 37 maps to 33 and 33 maps to 32.
     */
    public static int mapEventToGroup(int eventId)
    {
        int groupId = 0;

        switch (eventId)
        {
            case 1:
            {
                groupId = 1;
                break;
            }
            case 2:
            case 3:
            {
                groupId = 2;
                break;
            }
            case 4:
            case 5:
            case 9:
            case 10:
            case 19:
            {
                groupId = 3;
                break;
            }
            case 6:
            case 7:
            case 8:
            case 13:
            case 15:
            case 16:
            case 17:
            case 20:
            {
                groupId = 4;
                break;
            }
            case 11:
            {
                groupId = 5;
                break;
            }
            case 12:
            case 18:
            {
                groupId = 6;
                break;
            }
            case 14:
            {
                groupId = 7;
                break;
            }
            case 33:
            {
                groupId = 32;
                break;
            }
            case 32:
            case 34:
            case 37:
            {
                groupId = 33;
                break;
            }
            case 35:
            case 36:
            case 38:
            case 39:
            case 40:
            {
                groupId = 34;
            }
        }

        return groupId;
    }

    /**
     * Passed to each DetectionReporter; it stays null until set.
     */
    public void setUserKey(String key)
    {
        this.userKey = key;
    }

    /**
     * Returns null until a construction has created the secure library.
     */
    public static SecureLibrary getSecureLibrary()
    {
        return secureLibrary;
    }

    public static ObjectFactory getObjectFactory()
    {
        return objectFactory;
    }

    public String getUserKey()
    {
        return this.userKey;
    }

    public int getEngineVersion()
    {
        // Uses the same native version type 1 that buildVersionString includes.
        return getVersion(1);
    }

    /**
     * JNI methods resolved from the native libraries loaded at runtime; calling one before a
     * library provides it throws UnsatisfiedLinkError.
     */
    private native int command(int id, byte[] input, byte[] output);
    private native int getVersion(int type);
    private native void pause();
    private native void resume();
    private native int startEngine(Context context, String path, byte[] params);
    private native void stopEngine();
}
