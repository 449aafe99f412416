/*
 * Loads the alarm named by the "id" extra, then either snoozes it or rings it. A ring sets the
 * alarm stream volume and posts an insistent notification whose action returns here as a snooze.
 * It then turns a one-time alarm off or schedules the next due day. The request code is both the
 * notification id and the PendingIntent request code, which lets the snooze branch cancel the
 * right notification.
 */
package com.example.alarmutility;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

/**
 * Rings a scheduled alarm, then schedules its next day, or turns a one-time alarm off. The ringing
 * notification's Snooze action comes back here with ACTION_SNOOZE.
 */
public class AlarmReceiver extends BroadcastReceiver
{
	public static final String ACTION_SNOOZE = "com.example.alarmutility.SNOOZE";
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		AlarmItemData itemDatas = DBHelper.getInstance(context).getResult(intent.getIntExtra("id", -1));
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (ACTION_SNOOZE.equals(intent.getAction()))
		{
			notificationManager.cancel(itemDatas.mRequestCode);
			// The long literal keeps the product from overflowing int; 5 minutes gives now +
			// 300000 ms. Scheduling the ring intent under the same request code replaces any
			// occurrence already set. The snoozed ring then schedules the next day again, or
			// disables a one-time alarm.
			AlarmRegistryManager.onRegistAlarm(context, itemDatas, System.currentTimeMillis() + itemDatas.mSnooze * 60000L);
			return;
		}
		
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		audioManager.setStreamVolume(AudioManager.STREAM_ALARM, itemDatas.mVolume, 0);
		// Shown on the 12-hour clock: 0 and 12 give 12, 13 gives 1.
		int hour = (itemDatas.mHour % 12 == 0) ? 12 : itemDatas.mHour % 12;
		// The snooze action's intent differs from the ring intent only by its action, and that is
		// enough for the two PendingIntents to stay separate under one request code.
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
				.setSmallIcon(android.R.drawable.ic_lock_idle_alarm)
				.setContentTitle(itemDatas.mAMPM + " " + CommonFunction.getTimeNumberFormat(hour) + ":" + CommonFunction.getTimeNumberFormat(itemDatas.mMin))
				.setContentText(itemDatas.mMessage)
				.setCategory(NotificationCompat.CATEGORY_ALARM)
				.setPriority(NotificationCompat.PRIORITY_MAX)
				.setAutoCancel(true)
				.addAction(0, context.getString(R.string.alarm_snooze), AlarmRegistryManager.getAlarmIntent(context, itemDatas, ACTION_SNOOZE))
				.setSound(Uri.parse(itemDatas.mRingtone), AudioManager.STREAM_ALARM);
		if (itemDatas.mVibrate)
			builder.setVibrate(new long[] {0, 1000, 1000});
		Notification notification = builder.build();
		// Rings until the notification is dismissed.
		notification.flags |= Notification.FLAG_INSISTENT;
		notificationManager.notify(itemDatas.mRequestCode, notification);
		
		if (itemDatas.mWeek.equals("0"))
		{
			itemDatas.mEnabled = false;
			DBHelper.getInstance(context).getWritableDatabase().execSQL(
					"UPDATE " + DBHelper.TABLE_NAME + " SET enabled=0 WHERE _id=?", new Object[] { itemDatas.mID });
			if (MainActivity.context != null)
				((MainActivity) MainActivity.context).setListItemEnable(itemDatas);
		}
		else
			AlarmRegistryManager.onRegistAlarm(context, itemDatas);
	}
}
