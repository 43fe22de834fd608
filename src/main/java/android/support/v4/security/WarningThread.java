package android.support.v4.security;

import android.app.Activity;
import android.content.Intent;

import com.callebex.security.Core.GameGuardEngine;
import com.callebex.security.DexProtect.WarningActivity;
import com.callebex.security.Exception.GameGuardException;

public class WarningThread extends Thread
{
    public final GameGuardEngine engine;

    public WarningThread(GameGuardEngine gameGuardEngine)
    {
        engine = gameGuardEngine;
    }

    @Override
    public void run()
    {
        try
        {
            sleep(3000L);
        }
        catch(InterruptedException e) { }
        try
        {
            Intent intent = new Intent(GameGuardEngine.getContext(engine), WarningActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            GameGuardEngine.getContext(engine).startActivity(intent);
            try
            {
                sleep(3000L);
            }
            catch(InterruptedException e) { }
            GameGuardEngine.stopEngineOf(GameGuardEngine.getSelf(engine));
            try
            {
                Class<?> targetClass = Class.forName(GameGuardException.decodeString(""));
                targetClass.getMethod(UpdateChecker.xorDecode(""), int.class)
                        .invoke(null,
                        targetClass.getMethod(GameGuardException.decodeString(""), (Class[]) null)
                        .invoke(null, (Object[]) null));
            }
            catch(Exception exception)
            {
                exception.printStackTrace();
            }
        }
        catch(Exception exception)
        {
            ((Activity)GameGuardEngine.getContext(engine)).runOnUiThread(new UiNotifier(this));
        }
    }
}
