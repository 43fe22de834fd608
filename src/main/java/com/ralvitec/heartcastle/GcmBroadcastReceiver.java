/*
 * Receives cloud-messaging broadcasts and passes each one to GcmIntentService under a wake lock. A
 * registration broadcast is inspected first, and a usable registration id is saved through
 * GCMHelper before the same intent is forwarded.
 */
package com.ralvitec.heartcastle;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.WakefulBroadcastReceiver;

public class GcmBroadcastReceiver extends WakefulBroadcastReceiver
{
    private final static String TAG = GcmBroadcastReceiver.class.getSimpleName();
    private String registrationId;

    @Override
    public void onReceive(Context context, Intent intent)
    {


        final String action = intent.getAction();
        if ("com.google.android.c2dm.intent.REGISTRATION".equals(action))
        {
            handleRegistration(context, intent);
        }

        ComponentName comp =
            new ComponentName(context.getPackageName(), GcmIntentService.class.getName());

        // startWakefulService holds a wake lock so the device stays awake until the service
        // finishes; the service is expected to release it through completeWakefulIntent.
        startWakefulService(context, intent.setComponent(comp));
        setResultCode(Activity.RESULT_OK);
    }

    private void handleRegistration(Context context, Intent intent)
    {
        registrationId = intent.getStringExtra("registration_id");

        final String error = intent.getStringExtra("error");
        final String unregistered = intent.getStringExtra("unregistered");

        // Any error or unregistered extra means the broadcast is not a fresh registration, so
        // nothing is stored.
        if (error == null && unregistered == null && registrationId != null)
        {
            GCMHelper.storeRegistrationId(context, registrationId);
            
            new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... params)
                {

                    return null;
                }   
            }.execute();
        }
    }
}
