package com.bravenex.and.jewels.slots.utils;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.app.Notification;

import com.bravenex.and.jewels.slots.MainActivity;
import com.bravenex.and.jewels.slots.R;

/**
 * The game's reminder: a repeating alarm whose receiver posts a notification that opens the game.
 */
public class NotificationsManager extends BroadcastReceiver {
	/**
	 * NOTIFICATION_ID is both the request code of the alarm's PendingIntent and the id of the
	 * posted notification. clearNotification cancels by this id.
	 */
	private static final int NOTIFICATION_ID = 1;
	private static final String CHANNEL_ID = "reminders";

	/**
	 * The first reminder comes delaySeconds from now, then one every intervalSeconds.
	 */
	public static void scheduleRepeatingNotification(Context context, String message, String title,
			int delaySeconds, int intervalSeconds) {
		// Every call builds an intent for the same component with the same request code. It
		// therefore matches the earlier PendingIntent, FLAG_UPDATE_CURRENT swaps in the new
		// extras, and the new alarm replaces the old one instead of adding a second.
		Intent intent = new Intent(context, NotificationsManager.class)
				.putExtra("title", title).putExtra("message", message);
		PendingIntent pending = PendingIntent.getBroadcast(context, NOTIFICATION_ID, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// RTC does not wake the device. The long math avoids int overflow: a delay of 10 fires at
		// now + 10000 ms.
		alarms.setRepeating(AlarmManager.RTC, System.currentTimeMillis() + delaySeconds * 1000L,
				intervalSeconds * 1000L, pending);
	}

	/**
	 * This removes only the shown reminder; the alarm keeps repeating.
	 */
	public static void clearNotification(Context context) {
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
	}

	/** The alarm went off: post the reminder. */
	@Override
	public void onReceive(Context context, Intent intent) {
		NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Creating a channel that already exists changes at most its name, so this can run on
		// every alarm.
		notifications.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
				context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
		PendingIntent open = PendingIntent.getActivity(context, 0, new Intent(context, MainActivity.class),
				PendingIntent.FLAG_IMMUTABLE);
		// The fixed id replaces a reminder still on screen instead of stacking a second one.
		notifications.notify(NOTIFICATION_ID, new Notification.Builder(context, CHANNEL_ID)
				.setSmallIcon(R.drawable.ic_notification)
				.setContentTitle(intent.getStringExtra("title"))
				.setContentText(intent.getStringExtra("message"))
				.setContentIntent(open)
				.setAutoCancel(true)
				.build());
	}
}
