/*
 * Handles the broadcasts for one alarm, which it finds by the "id" extra among all DB rows. A
 * snooze broadcast marks the alarm as snoozing in the DB and in preferences, swaps the ringing
 * notification for a silent one, and schedules a single ring after mSnoozeTime minutes. Any other
 * broadcast first clears leftover snooze state. It then sets the alarm stream volume, posts an
 * insistent notification, and either schedules the next repeating day or turns a one-time alarm
 * off.
 */
package com.solvefen.alarmi;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.text.format.DateFormat;

import java.util.Date;

/**
 * Rings a scheduled alarm, then schedules its next day, or turns a one-time alarm off. The ringing
 * notification's Snooze action comes back here with ACTION_SNOOZE.
 */
public class AlarmReceiver extends BroadcastReceiver {
    public static final String ACTION_SNOOZE = "com.solvefen.alarmi.SNOOZE";

    @Override
    public void onReceive(Context context, Intent intent) {
        // If several rows match, the last one wins, and -1 is the id used when the extra is
        // missing.
        AlarmItemData itemDatas = null;
        for (AlarmItemData item : DBHelper.getInstance(context).getAllResult())
            if (item.mID == intent.getIntExtra("id", -1))
                itemDatas = item;
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (ACTION_SNOOZE.equals(intent.getAction())) {
            // Snooze mode: ended by the snoozed ring below, or by saving the alarm.
            long time = System.currentTimeMillis() + itemDatas.mSnoozeTime * 60000L;
            // For example, with mSnoozeTime 5 at 7:00, time is 7:05, and the message shows 7:05 in
            // the device's time format.
            String msg = context.getString(R.string.alarm_snooze_msg, DateFormat.getTimeFormat(context).format(new Date(time)));
            itemDatas.mSnooze = true;
            DBHelper.getInstance(context).setAlarmSnoozePauseToDB(itemDatas.mID, true);
            // Both keys include mID, so several alarms can snooze at once; the ring path below and
            // the setting screen remove these same keys.
            CommonSharedPreferences.savePreferencesLongData(context, "alarm_common", "snooze_time_" + itemDatas.mID, time);
            CommonSharedPreferences.savePreferencesStringData(context, "alarm_common", "snooze_time_msg_" + itemDatas.mID, msg);
            if (MainActivity.context != null)
                ((MainActivity) MainActivity.context).setListItemEnable(itemDatas);
            AlarmRegistryManager.onSnoozeModeNotification(context, itemDatas.mRequestCode, msg);
            // This uses the same request code and a null action as a normal ring, so it replaces
            // the pending regular alarm. The snoozed ring then schedules the regular next day
            // again.
            AlarmRegistryManager.onRegistAlarm(context, itemDatas, time);
            return;
        }
        if (itemDatas.mSnooze) {
            itemDatas.mSnooze = false;
            CommonSharedPreferences.removePreferencesData(context, "alarm_common", "snooze_time_msg_" + itemDatas.mID);
            CommonSharedPreferences.removePreferencesData(context, "alarm_common", "snooze_time_" + itemDatas.mID);
            DBHelper.getInstance(context).setAlarmSnoozePauseToDB(itemDatas.mID, false);
        }

        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audioManager.setStreamVolume(AudioManager.STREAM_ALARM, itemDatas.mVolume, 0);
        int hour = (itemDatas.mHour % 12 == 0) ? 12 : itemDatas.mHour % 12;
        // The Snooze action sends ACTION_SNOOZE back to this receiver under the alarm's request
        // code.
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
        // The notification is posted under mRequestCode, so a later snooze notification replaces
        // it.
        notificationManager.notify(itemDatas.mRequestCode, notification);

        if (itemDatas.mWeek.equals(CommonFunction.COMON_WEEK_ONCE_VALUE)) {
            itemDatas.mEnabled = false;
            DBHelper.getInstance(context).setAlarmEnableToDB(itemDatas.mID, false);
        }
        else
            AlarmRegistryManager.onRegistAlarm(context, itemDatas);
        // The list is refreshed only while MainActivity.context is set; otherwise only the DB
        // holds the change.
        if (MainActivity.context != null)
            ((MainActivity) MainActivity.context).setListItemEnable(itemDatas);
    }
}
