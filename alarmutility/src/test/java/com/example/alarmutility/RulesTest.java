/*
 * Checks the rules the screens build on, without going through the UI: week-string and time
 * formatting in CommonFunction, DBHelper writes and reads, AlarmRegistryManager's next due time
 * and cancelling, and the edit toggle on an empty list. The DBHelper singleton is cleared before
 * and after each test, so each test starts on an empty table, as databaseWritesAndReadsBack's
 * first assertion requires.
 */
package com.example.alarmutility;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import java.util.ArrayList;
import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The rules that the jobs rest on: week and time conversions, the database, the next due time. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    Context context = RuntimeEnvironment.getApplication();

    @Before
    @After
    public void reset() throws Exception {
        MainActivityTest.resetDbHelper();
    }

    @Test
    public void weekAndTimeConversions() {
        // Digits mark days, 1 for Sunday through 7 for Saturday, at the same indices of an 8-slot
        // array. No day set gives "0", which reads as Today.
        boolean[] week = CommonFunction.replaceWeekStringToBoolean("17");
        assertTrue(week[1] && week[7]);
        assertFalse(week[0] || week[2]);
        assertEquals("17", CommonFunction.replaceWeekBooleanToString(week));
        assertEquals("0", CommonFunction.replaceWeekBooleanToString(new boolean[8]));
        assertEquals("Sun Sat", CommonFunction.replaceWeekStringToDay(context, "17"));
        assertEquals("Today", CommonFunction.replaceWeekStringToDay(context, "0"));
        // Hours are padded to two digits.
        assertEquals("07", CommonFunction.getTimeNumberFormat(7));
        assertEquals("23", CommonFunction.getTimeNumberFormat(23));
    }

    @Test
    @Config(qualifiers = "ko")
    public void koreanDayNames() {
        assertEquals("월 금", CommonFunction.replaceWeekStringToDay(context, "26"));
    }

    @Test
    public void databaseWritesAndReadsBack() {
        DBHelper db = DBHelper.getInstance(context);
        assertEquals(0, db.getTableCount());
        // Values follow onCreate's column order, and the doubled quote stores a single apostrophe.
        // The second row leaves message and requestcode NULL, and its request code reads back as
        // 0.
        db.SQLite_Query("INSERT INTO AlarmInfo VALUES(0, 1, 'AM', 6, 5, '135', 'content://r/1', 4, 10, 1, 'it''s', 77);");
        db.SQLite_Query("INSERT INTO AlarmInfo VALUES(1, 0, 'PM', 13, 0, '0', 'content://r/2', 2, 5, 0, NULL, NULL);");
        assertEquals(2, db.getTableCount());
        AlarmItemData first = db.getResult(0);
        assertTrue(first.mEnabled && first.mVibrate);
        assertEquals("135", first.mWeek);
        assertEquals("it's", first.mMessage);
        assertEquals(10, first.mSnooze);
        assertEquals(77, first.mRequestCode);
        ArrayList<AlarmItemData> all = db.getAllResult();
        assertEquals(2, all.size());
        assertFalse(all.get(1).mEnabled);
        assertEquals(13, all.get(1).mHour);
        assertEquals(0, all.get(1).mRequestCode);
    }

    static AlarmItemData alarm(int hour, int min, String week) {
        AlarmItemData item = new AlarmItemData();
        item.mEnabled = true;
        item.mHour = hour;
        item.mMin = min;
        item.mWeek = week;
        item.mRequestCode = 42;
        return item;
    }

    static Calendar at(int month, int day, int hour, int min) {
        // clear zeroes seconds and milliseconds, so assertEquals can compare whole Calendars with
        // no leftover time.
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(2026, month, day, hour, min);
        return c;
    }

    @Test
    public void nextDueTimeAcrossDaysAndWeekEnds() {
        Calendar wed10 = at(Calendar.DECEMBER, 16, 10, 0);   // a Wednesday
        // From 10:00, an 11:00 one-off falls later the same day, while a 10:00 one-off equals now
        // and moves to the next day. Week "1" goes to the coming Sunday at 6:30. Week "4" is
        // Wednesday, whose 9:00 has already passed, so it lands a week later.
        assertEquals(at(Calendar.DECEMBER, 16, 11, 0), AlarmRegistryManager.getNextAlarmTime(alarm(11, 0, "0"), wed10));
        assertEquals(at(Calendar.DECEMBER, 17, 10, 0), AlarmRegistryManager.getNextAlarmTime(alarm(10, 0, "0"), wed10));
        assertEquals(at(Calendar.DECEMBER, 20, 6, 30), AlarmRegistryManager.getNextAlarmTime(alarm(6, 30, "1"), wed10));
        assertEquals(at(Calendar.DECEMBER, 23, 9, 0), AlarmRegistryManager.getNextAlarmTime(alarm(9, 0, "4"), wed10));
        Calendar nextYear = at(Calendar.JANUARY, 1, 7, 0);
        nextYear.set(Calendar.YEAR, 2027);
        // From a Thursday at 8:00 at the end of the year, a Friday alarm (week "6") rolls into the
        // next year.
        assertEquals(nextYear, AlarmRegistryManager.getNextAlarmTime(alarm(7, 0, "6"), at(Calendar.DECEMBER, 31, 8, 0)));
    }

    @Test
    public void anAlarmTurnedOffLosesItsSchedule() {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        AlarmItemData item = alarm(7, 0, "0");
        // Registering again with mEnabled false, under the same request code 42, removes the
        // schedule instead of adding one.
        AlarmRegistryManager.onRegistAlarm(context, item);
        assertEquals(1, shadowOf(am).getScheduledAlarms().size());
        item.mEnabled = false;
        AlarmRegistryManager.onRegistAlarm(context, item);
        assertEquals(0, shadowOf(am).getScheduledAlarms().size());
    }

    @Test
    public void editOnAnEmptyListDoesNothing() throws Exception {
        // With no rows, setEditState skips the toggle, so the title stays Edit and the adapter
        // stays out of edit mode.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_edit);
        assertEquals("Edit", MainActivityTest.editTitle(main));
        assertFalse(((AlarmListAdapter) MainActivityTest.list(main).getAdapter()).getItemEdit());
    }
}
