package com.solvefen.alarmi;

import java.io.Serializable;

/**
 * One alarm, as a row of AlarmInfo holds it. mWeek holds one digit a day, 1 (Sunday) to 7
 * (Saturday), or "0" for a one-time alarm; mSnoozeTime is in minutes and mSnooze tells whether the
 * alarm is snoozing.
 */
public class AlarmItemData implements Serializable {
    public int mID;
    public boolean mEnabled;
    public String mAMPM;
    public int mHour;
    public int mMin;
    public String mWeek;
    public String mRingtone;
    public int mVolume;
    public int mSnoozeTime;
    public boolean mSnooze;
    public boolean mVibrate;
    public String mMessage;
    public int mRequestCode;
}
