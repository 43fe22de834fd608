package android.support.v4.security;

import android.widget.Toast;

import com.callebex.security.Core.GameGuardEngine;

/**
 * Shows the warning as a Toast when WarningActivity could not be started.
 */
public class UiNotifier implements Runnable {
    public final WarningThread warning;

    public UiNotifier(WarningThread warning) {
        this.warning = warning;
    }

    @Override
    public void run() {
        Toast.makeText(GameGuardEngine.getContext(warning.engine), HiddenString.decode(""), Toast.LENGTH_LONG).show();
    }
}
