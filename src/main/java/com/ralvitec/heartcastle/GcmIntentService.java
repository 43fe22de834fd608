/*
 * Handles each intent from GcmBroadcastReceiver on the IntentService worker thread. A message
 * extra becomes a notification on the "push" channel, titled with the app's label. All messages
 * share notification id 1, so a new one replaces the one shown.
 */
package com.ralvitec.heartcastle;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;

/**
 * Handles the broadcasts that GcmBroadcastReceiver hands on: a push message is shown as a notification.
 */
public class GcmIntentService extends IntentService {

	private static final String CHANNEL_ID = "push";
	private static final int NOTIFICATION_ID = 1;

	public GcmIntentService() {
		super("GcmIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String message = intent.getStringExtra("message");
		if (message != null) {
			CharSequence label = getApplicationInfo().loadLabel(getPackageManager());
			NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			// Creating a channel that already exists only updates it, so repeating this for every
			// message adds no channels; the call needs API 26 or later.
			manager.createNotificationChannel(
					new NotificationChannel(CHANNEL_ID, label, NotificationManager.IMPORTANCE_DEFAULT));
			Notification notification = new Notification.Builder(this, CHANNEL_ID)
					.setSmallIcon(android.R.drawable.stat_notify_chat)
					.setContentTitle(label)
					.setContentText(message)
					.setAutoCancel(true)
					.build();
			manager.notify(NOTIFICATION_ID, notification);
		}
		// This call sits outside the if, so it also runs for intents without a message.
		GcmBroadcastReceiver.completeWakefulIntent(intent);
	}
}
