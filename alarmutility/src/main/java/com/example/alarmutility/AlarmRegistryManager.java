package com.example.alarmutility;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.Calendar;

/**
 * Schedules each alarm with AlarmManager under its request code, for AlarmReceiver.
 */
public class AlarmRegistryManager
{
	public static void onRegistAlarm(Context context, AlarmItemData itemDatas)
	{
		if (!itemDatas.mEnabled)
		{
			((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(getAlarmIntent(context, itemDatas, null));
			return;
		}
		onRegistAlarm(context, itemDatas, getNextAlarmTime(itemDatas, Calendar.getInstance()).getTimeInMillis());
	}
	
	/**
	 * Has the alarm ring at time, in the place of its next due time; a snooze passes its end.
	 */
	public static void onRegistAlarm(Context context, AlarmItemData itemDatas, long time)
	{
		PendingIntent pi = getAlarmIntent(context, itemDatas, null);
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
			am.setExact(AlarmManager.RTC_WAKEUP, time, pi);
		else
			am.set(AlarmManager.RTC_WAKEUP, time, pi);
	}
	
	/**
	 * The broadcast to AlarmReceiver for this alarm, under its request code; action null rings it.
	 */
	public static PendingIntent getAlarmIntent(Context context, AlarmItemData itemDatas, String action)
	{
		Intent intent = new Intent(context, AlarmReceiver.class).setAction(action);
		intent.putExtra("id", itemDatas.mID);
		return PendingIntent.getBroadcast(context, itemDatas.mRequestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}
	
	/**
	 * The first mHour:mMin after now on one of the alarm's days (digits as Calendar numbers them,
	 * 1 = Sunday); week "0" takes any day.
	 */
	public static Calendar getNextAlarmTime(AlarmItemData itemDatas, Calendar now)
	{
		Calendar next = (Calendar) now.clone();
		next.set(Calendar.HOUR_OF_DAY, itemDatas.mHour);
		next.set(Calendar.MINUTE, itemDatas.mMin);
		next.set(Calendar.SECOND, 0);
		next.set(Calendar.MILLISECOND, 0);
		while (!next.after(now) || !(itemDatas.mWeek.equals("0")
				|| itemDatas.mWeek.contains(String.valueOf(next.get(Calendar.DAY_OF_WEEK)))))
			next.add(Calendar.DAY_OF_MONTH, 1);
		return next;
	}
}
