/*
 * Static helpers that pad time values and convert the weekday selection between an eight-slot
 * boolean array, a digit string (1 for Sunday to 7 for Saturday, "0" for a one-time alarm) and
 * short day names.
 */
package com.solvefen.alarmi;

import android.content.Context;

import java.text.NumberFormat;
import java.util.Locale;

public class CommonFunction {

    public static final String COMON_WEEK_ONCE_VALUE = "0"; // 1회성일 경우 week 변수는 0 값이다.

    // 시간 string 세팅(값이 적으면 앞에 0 붙이기)
    public static String getTimeNumberFormat(int value) {
        // Pads to at least two digits using the default locale's number format, e.g. 5 gives "05"
        // and 12 stays "12".
        NumberFormat formatter = NumberFormat.getNumberInstance();
        formatter.setMinimumIntegerDigits(2); // 최소 2자리, 값이 적은경우 00 붙이기
        String result = formatter.format(value);
        return result;
    }

    public static String replaceWeekBooleanToString(boolean[] week) {

        StringBuilder iDay = new StringBuilder();
        boolean check = false;
        // Starts at 1 because slot 0 has no weekday; e.g. slots 2 and 6 set gives "26", and none
        // set gives "0".
        for (int i = 1; i < week.length; i++) {
            if (week[i]) {
                iDay.append(i);
                check = true;
            }
        }

        return check ? iDay.toString() : COMON_WEEK_ONCE_VALUE;
    }

    public static boolean[] replaceWeekStringToBoolean(String sDay) {
        boolean[] week = {false, false, false, false, false, false, false, false};

        for (int i = 0; i < sDay.length(); i++) {
            // Every character must be a digit from 0 to 7, or parsing or indexing throws; "0" sets
            // only slot 0.
            int position = Integer.parseInt(String.valueOf(sDay.charAt(i)));
            week[position] = true;
        }

        return week;
    }

    public static String replaceWeekStringToDay(Context context, String sDay) {

        // Index 0 names a one-time alarm, so "0" gives Alarm and "135" gives Sun Tue Thu; a Korean
        // system language gets the Korean names.
        String[] week = {"Alarm", "Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};
        Locale systemLocale = context.getResources().getConfiguration().locale;
        if (systemLocale.getLanguage().equals("ko"))
        {
            String[] week_ko = {"알람", "일", "월", "화", "수", "목", "금", "토"};
            week = week_ko;
        }

        StringBuilder iDay = new StringBuilder();

        for (int i = 0; i < sDay.length(); i++) {
            int position = Integer.parseInt(String.valueOf(sDay.charAt(i)));
            if (i != 0)
                iDay.append(" ");
            iDay.append(week[position]);
        }

        return iDay.toString();
    }

    public static boolean am(Context context, String ampm) {
        // True only when the text equals the current locale's AM label.
        return (((String) context.getResources().getText(R.string.alarm_setting_am)).equals(ampm)) ? true : false;
    }
}
