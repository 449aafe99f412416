/*
 * Static helpers that format time numbers and convert an alarm's days between a boolean array, a
 * digit string and day names. Slots 1 to 7 stand for Sunday to Saturday, and slot 0 holds the "0"
 * code for no day, which is shown as "Today".
 */
package com.example.alarmutility;

import android.content.Context;

import java.text.NumberFormat;
import java.util.Locale;

public class CommonFunction {
    public static String getTimeNumberFormat(int number){
        // Pads to at least two digits with the default locale's number format: 5 gives "05", 12
        // gives "12".
        NumberFormat numberFormat = NumberFormat.getNumberInstance();
        numberFormat.setMinimumIntegerDigits(2);
        return numberFormat.format(number);
    }

    public static String replaceWeekBooleanToString(boolean[] week){
        boolean check = false;
        StringBuilder iDay = new StringBuilder();

        // Starts at 1, so slot 0 is never written; e.g. slots 2 and 4 set give "24".
        for(int i = 1 ; i < week.length ; i++) {
            if(week[i]) {
                iDay.append(i);
                check = true;
            }
        }

        return (check)?iDay.toString():"0";
    }

    public static boolean[] replaceWeekStringToBoolean(String sDay){
        boolean[] week = { false, false, false, false, false, false, false, false };

        int pos;
        for (int i = 0 ; i < sDay.length() ; i++) {
            // Each character must be a digit. Non-digits throw NumberFormatException, and 8 or 9
            // run past the eight slots. An empty string gives all false.
            pos = Integer.parseInt(String.valueOf(sDay.charAt(i)));
            week[pos] = true;
        }

        return week;
    }

    public static String replaceWeekStringToDay(Context context, String sDay){
        String[] week = { "Today", "Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat" };
        Locale systemLocale = context.getResources().getConfiguration().locale;

        // Korean names replace the English ones when the system language is Korean.
        if (systemLocale.getLanguage().equals("ko")) {
            String[] week_ko = { "오늘", "일", "월", "화", "수", "목", "금", "토" };
            week = week_ko;
        }

        int pos;
        StringBuilder iDay = new StringBuilder();

        for (int i = 0 ; i < sDay.length() ; i++) {
            pos = Integer.parseInt(String.valueOf(sDay.charAt(i)));

            // Names are joined by single spaces; e.g. "24" gives "Mon Wed" and "0" gives "Today".
            if(i != 0) iDay.append(" ");
            iDay.append(week[pos]);
        }

        return iDay.toString();
    }

}
