package com.solvefen.alarmi;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

/**
 * Rings a scheduled alarm, then schedules its next day, or turns a one-time alarm off.
 */
public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        AlarmItemData itemDatas = null;
        for (AlarmItemData item : DBHelper.getInstance(context).getAllResult())
            if (item.mID == intent.getIntExtra("id", -1))
                itemDatas = item;

        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audioManager.setStreamVolume(AudioManager.STREAM_ALARM, itemDatas.mVolume, 0);
        int hour = (itemDatas.mHour % 12 == 0) ? 12 : itemDatas.mHour % 12;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(android.R.drawable.ic_lock_idle_alarm)
                .setContentTitle(itemDatas.mAMPM + " " + CommonFunction.getTimeNumberFormat(hour) + ":" + CommonFunction.getTimeNumberFormat(itemDatas.mMin))
                .setContentText(itemDatas.mMessage)
                .setCategory(NotificationCompat.CATEGORY_ALARM)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setAutoCancel(true)
                .setSound(Uri.parse(itemDatas.mRingtone), AudioManager.STREAM_ALARM);
        if (itemDatas.mVibrate)
            builder.setVibrate(new long[] {0, 1000, 1000});
        Notification notification = builder.build();
        // Rings until the notification is dismissed.
        notification.flags |= Notification.FLAG_INSISTENT;
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(itemDatas.mRequestCode, notification);

        if (itemDatas.mWeek.equals(CommonFunction.COMON_WEEK_ONCE_VALUE)) {
            itemDatas.mEnabled = false;
            DBHelper.getInstance(context).setAlarmEnableToDB(itemDatas.mID, false);
            if (MainActivity.context != null)
                ((MainActivity) MainActivity.context).setListItemEnable(itemDatas);
        }
        else
            AlarmRegistryManager.onRegistAlarm(context, itemDatas);
    }
}
