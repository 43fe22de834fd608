package android.support.v4.security;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.callebex.security.Core.GameGuardEngine;
import com.callebex.security.Exception.GameGuardException;
import com.callebex.security.GameGuard.GameGuardEventListener;
import com.callebex.security.GameGuard.GameGuardEventType;
import com.callebex.security.Interface.BaseEventInvoker;

/**
 * The client that GameGuardClient, AppGuardClient and AppGuardClient4Service extend. It creates the
 * engine, and on the first resume() runs the update check, builds the session payload from the
 * gateway's answer (or from the one kept before) and starts the engine's session with it.
 */
public class GuardClient implements BaseEventInvoker {
    private final Context context;
    private final GameGuardEngine engine;
    // false only for the Service client: it starts its session without waiting for the update check
    private final boolean waitForUpdate;
    private int connectionTimeout = 10000;
    private boolean startTried = false;
    private boolean sessionStarted = false;

    /**
     * @param waitForUpdate whether the first resume() waits for the update check to end
     * @param debug the engine's debug mode; true only for GameGuard
     */
    public GuardClient(Context context, GameGuardEventListener listener, boolean waitForUpdate, boolean debug)
            throws GameGuardException {
        this.context = context;
        this.waitForUpdate = waitForUpdate;
        this.engine = new GameGuardEngine(context, listener, debug);
    }

    private void startSession() {
        String appKey = null;
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            appKey = info.metaData == null ? null : info.metaData.getString(HiddenString.decode(""));
        } catch (PackageManager.NameNotFoundException e) {
        }

        UpdateChecker update = new UpdateChecker(context, this, connectionTimeout, appKey);
        update.start();
        if (waitForUpdate) {
            try {
                update.join();
            } catch (InterruptedException e) {
            }
        }

        SecureStorage storage = new SecureStorage(context, this);
        ConfigParser config = new ConfigParser(update.fetchUpdateInfo());
        if (storage.buildPayload(config, false)) {
            storage.saveToFile(config);
        } else {
            storage.loadFromFile();
        }

        try {
            sessionStarted = engine.startSession(storage.getEncryptedData(), storage.getSecondaryData());
        } catch (GameGuardException e) {
            conditionCallback(GameGuardEventType.ERROR, GameGuardEventType.Error.ERROR_ENGINE_INIT, null);
        }
    }

    public void resume() {
        if (!startTried) {
            startTried = true;
            startSession();
        } else if (sessionStarted) {
            engine.startMonitors();
        }
    }

    public void pause() {
        if (sessionStarted) {
            engine.shutdown();
        }
    }

    public void cleanup() {
        if (sessionStarted) {
            engine.requestStop();
        }
    }

    @Override
    public void conditionCallback(int category, int code, byte[] data) {
        engine.conditionCallback(category, code, data);
    }

    public int command(int command, byte[] inPayload, byte[] outPayload) {
        return engine.sendCommand(command, inPayload, outPayload);
    }

    public boolean isInitialized() {
        return sessionStarted;
    }

    public void setConnectionTimeout(int timeout) {
        connectionTimeout = timeout;
    }

    public String getVersion() {
        return engine.buildVersionString();
    }

    public void setUserId(String userId) {
        engine.setUserKey(userId);
    }
}
