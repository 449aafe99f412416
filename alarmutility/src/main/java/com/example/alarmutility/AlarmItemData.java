package com.example.alarmutility;

import java.io.Serializable;

/**
 * One alarm, as a row of AlarmInfo holds it. mWeek holds one digit a day, 1 (Sunday) to 7
 * (Saturday), or "0" for a one-time alarm; mSnooze is in minutes.
 */
public class AlarmItemData implements Serializable
{
	public int mID;
	public boolean mEnabled;
	public String mAMPM;
	public int mHour;
	public int mMin;
	public String mWeek;
	public String mRingtone;
	public int mVolume;
	public int mSnooze;
	public boolean mVibrate;
	public String mMessage;
	public int mRequestCode;
}
