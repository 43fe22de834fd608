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
    private String registration_id;

    @Override
    public void onReceive(Context context, Intent intent)
    {


        final String intentName = intent.getAction();
        if ("com.google.android.c2dm.intent.REGISTRATION".equals(intentName))
        {
            handleRegistration(context, intent);
        }

        ComponentName comp =
            new ComponentName(context.getPackageName(), GcmIntentService.class.getName());

        startWakefulService(context, intent.setComponent(comp));
        setResultCode(Activity.RESULT_OK);
    }

    private void handleRegistration(Context context, Intent intent)
    {
        registration_id = intent.getStringExtra("registration_id");

        final String error = intent.getStringExtra("error");
        final String unregistered = intent.getStringExtra("unregistered");

        if (error == null && unregistered == null && registration_id != null)
        {
            GCMHelper.storeRegistrationId(context, registration_id);
            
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
