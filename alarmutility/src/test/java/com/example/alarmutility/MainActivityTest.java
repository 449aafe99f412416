/*
 * Drives the app through Robolectric the way a user would: each test builds MainActivity, taps
 * views or menu items, then checks the database, the list adapter, scheduled alarms and
 * notifications. startNext carries a started intent into the next screen, and saveInto hands the
 * setting screen's result back. Rows are put straight into the database with insertRow before
 * MainActivity is built, because the activity reads the table only in onCreate. setUp and tearDown
 * clear the DBHelper singleton and MainActivity.context, so no test sees another test's database
 * or activity. Reflection reaches the private edit menu item and back-press handler.
 */
package com.example.alarmutility;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.SwitchCompat;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** U1–U8 of the jobs, each started from MainActivity as a person would. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * A second ringtone, different from the default alarm sound, so u4 can tell that a picked
     * ringtone replaced the default.
     */
    static final Uri PICKED = Uri.parse("content://media/internal/audio/media/7");
    Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // sInstance is static and survives from one test to the next, while Robolectric gives each
        // test a fresh application. Clearing it makes getInstance build a helper on this test's
        // context instead of returning one from an earlier test.
        resetDbHelper();
        // Robolectric's device has no sound files: register the two the tests use.
        for (Uri uri : new Uri[] { RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM), PICKED })
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, uri), new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    @After
    public void tearDown() throws Exception {
        resetDbHelper();
        // MainActivity.context is static and holds the last activity built; clearing it keeps one
        // test's activity from reaching the next.
        MainActivity.context = null;
    }

    static void resetDbHelper() throws Exception {
        Field f = DBHelper.class.getDeclaredField("sInstance");
        f.setAccessible(true);
        f.set(null, null);
    }

    /** A row as AlarmSettingActivity writes it. */
    void insertRow(int id, boolean enabled, int hour, String week, String message) {
        // Columns follow DBHelper's schema. The fixed values are used later: minute 30 gives the
        // "07:30" text in u1, volume 3 and snooze 10 are what u3, u5 and u8 expect, and
        // requestcode 500 + id means row 0 is found as 500 in scheduledAt and in the notification
        // manager.
        ContentValues v = new ContentValues();
        v.put("_id", id);
        v.put("enabled", enabled ? 1 : 0);
        // Hours 12 to 23 are stored as PM, so hour 7 gives AM and hour 18 gives PM.
        v.put("ampm", hour > 11 ? "PM" : "AM");
        v.put("hour", hour);
        v.put("min", 30);
        v.put("week", week);
        v.put("ringtone", RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM).toString());
        v.put("volume", 3);
        v.put("snooze", 10);
        v.put("vibrate", 0);
        v.put("message", message);
        v.put("requestcode", 500 + id);
        DBHelper.getInstance(context).getWritableDatabase().insert(DBHelper.TABLE_NAME, null, v);
    }

    static ListView list(Activity main) {
        return (ListView) main.findViewById(R.id.list);
    }

    static <T extends Activity> T startNext(Activity from, Class<T> type) {
        // Takes the intent the activity last queued with startActivity. It checks the target
        // class, then builds that activity with the same intent, so extras such as position reach
        // it.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** Saves the setting screen and hands its result back to MainActivity. */
    static void saveInto(AlarmSettingActivity setting, MainActivity main) {
        // Save must finish the setting screen. Its result code and intent are then passed to
        // MainActivity's onActivityResult under the request code that went with the intent
        // MainActivity started for a result.
        setting.findViewById(R.id.btn_save).performClick();
        assertTrue(setting.isFinishing());
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent,
                shadowOf(setting).getResultCode(), shadowOf(setting).getResultIntent());
    }

    long scheduledAt(int requestCode) {
        // Finds the scheduled alarm whose PendingIntent carries the given request code and returns
        // its trigger time. It returns -1 when none matches, which fails every "later than now"
        // check.
        for (org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm a
                : shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms())
            if (shadowOf(a.operation).getRequestCode() == requestCode)
                return a.getTriggerAtMs();
        return -1;
    }

    @Test
    public void u1_startListsSavedAlarmsUnderAppName() {
        // Week "246" is shown as Mon Wed Fri, so digit 1 is Sunday and digit 7 is Saturday. Hour 7
        // and insertRow's minute 30 are padded to "07:30".
        insertRow(0, true, 7, "246", "work");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("Alarm Utility", main.getSupportActionBar().getTitle());
        assertNotNull(main.findViewById(R.id.adView));
        ListView list = list(main);
        assertEquals(1, list.getAdapter().getCount());
        android.view.View row = list.getAdapter().getView(0, null, list);
        assertEquals("07:30", ((TextView) row.findViewById(R.id.txt_time)).getText().toString());
        assertEquals("Mon Wed Fri", ((TextView) row.findViewById(R.id.txt_week)).getText().toString());
        assertEquals("work", ((TextView) row.findViewById(R.id.txt_memo)).getText().toString());
    }

    @Test
    public void u2_addSavesWithDefaultsListsAndSchedules() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The button starts the setting screen with position -1, so the screen opens with defaults
        // and saving it appends a new row.
        main.findViewById(R.id.fab).performClick();
        AlarmSettingActivity setting = startNext(main, AlarmSettingActivity.class);
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // The default volume is one step below the alarm stream's maximum.
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_ALARM);
        assertEquals(max - 1, ((SeekBar) setting.findViewById(R.id.seekbar_volume)).getProgress());
        assertEquals("5 minutes", ((TextView) setting.findViewById(R.id.txt_snooze)).getText().toString());
        assertTrue(((SwitchCompat) setting.findViewById(R.id.switch_vibrate)).isChecked());
        assertFalse(((TextView) setting.findViewById(R.id.txt_ringtone)).getText().toString().isEmpty());
        ((TimePicker) setting.findViewById(R.id.timePicker)).setCurrentHour(18);
        saveInto(setting, main);

        // The first alarm saved into an empty table gets _id 0. With no day chosen the week is
        // "0", and hour 18 is stored as PM.
        AlarmItemData saved = DBHelper.getInstance(context).getResult(0);
        assertEquals(18, saved.mHour);
        assertEquals("PM", saved.mAMPM);
        assertEquals(5, saved.mSnooze);
        assertEquals("0", saved.mWeek);
        assertEquals(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM).toString(), saved.mRingtone);
        assertEquals(1, list(main).getAdapter().getCount());
        assertTrue(scheduledAt(saved.mRequestCode) > System.currentTimeMillis());
    }

    static String editTitle(MainActivity main) throws Exception {
        // mMenuItem is private. Its title names the action the next tap on the edit item will
        // perform.
        Field f = MainActivity.class.getDeclaredField("mMenuItem");
        f.setAccessible(true);
        return ((android.view.MenuItem) f.get(main)).getTitle().toString();
    }

    @Test
    public void u3_editModeOpensRowSavesAndEnds() throws Exception {
        insertRow(0, true, 7, "2", "old");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Outside edit mode the row listener starts nothing, so no intent is queued.
        list(main).performItemClick(null, 0, 0);
        assertNull("outside edit mode a row opens nothing", shadowOf(main).getNextStartedActivity());

        shadowOf(main).clickMenuItem(R.id.action_edit);
        // While editing, the title reads Done.
        assertEquals("Done", editTitle(main));
        list(main).performItemClick(null, 0, 0);
        // The row's position 0 becomes the setting screen's position extra, so the screen loads
        // that row: hour 7, volume 3, snooze 10, and week "2" marking the Monday button in the
        // selected color.
        AlarmSettingActivity setting = startNext(main, AlarmSettingActivity.class);
        assertEquals(7, (int) ((TimePicker) setting.findViewById(R.id.timePicker)).getCurrentHour());
        assertEquals(3, ((SeekBar) setting.findViewById(R.id.seekbar_volume)).getProgress());
        assertEquals("10 minutes", ((TextView) setting.findViewById(R.id.txt_snooze)).getText().toString());
        assertEquals(Color.parseColor("#36f6f9"), ((Button) setting.findViewById(R.id.btn_mon)).getCurrentTextColor());
        EditText memo = (EditText) setting.findViewById(R.id.edit_memo);
        assertEquals("old", memo.getText().toString());
        // The apostrophe checks that text containing a quote survives the save into the database.
        memo.setText("it's new");
        saveInto(setting, main);

        assertEquals("it's new", DBHelper.getInstance(context).getResult(0).mMessage);
        assertEquals("it's new", ((AlarmItemData) list(main).getAdapter().getItem(0)).mMessage);
        // A count of 1 shows the save replaced row 0 instead of adding a row. Returning also
        // leaves edit mode, which restores the Edit title, and the alarm is scheduled again under
        // the row's request code 500.
        assertEquals(1, list(main).getAdapter().getCount());
        assertEquals("Edit", editTitle(main));
        assertTrue(scheduledAt(500) > System.currentTimeMillis());
    }

    @Test
    public void u4_settingControls() {
        // Built without an intent, the screen has no position extra and starts from defaults.
        AlarmSettingActivity setting = Robolectric.buildActivity(AlarmSettingActivity.class).setup().get();
        Button sun = (Button) setting.findViewById(R.id.btn_sun);
        // Day buttons toggle: one tap selects Sunday, and two taps on Saturday leave it white
        // again.
        sun.performClick();
        assertEquals(Color.parseColor("#36f6f9"), sun.getCurrentTextColor());
        setting.findViewById(R.id.btn_sat).performClick();
        setting.findViewById(R.id.btn_sat).performClick();
        assertEquals(Color.WHITE, ((Button) setting.findViewById(R.id.btn_sat)).getCurrentTextColor());

        TextView ringtone = (TextView) setting.findViewById(R.id.txt_ringtone);
        String defaultTitle = ringtone.getText().toString();
        setting.findViewById(R.id.linear_premium_ringtone).performClick();
        Intent picker = shadowOf(setting).getNextStartedActivityForResult().intent;
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
        // A cancelled picker with null data leaves the shown title unchanged. An OK result
        // carrying PICKED then shows that ringtone's title.
        shadowOf(setting).receiveResult(picker, Activity.RESULT_CANCELED, null);
        assertEquals(defaultTitle, ringtone.getText().toString());
        shadowOf(setting).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, PICKED));
        assertEquals(RingtoneManager.getRingtone(setting, PICKED).getTitle(setting), ringtone.getText().toString());

        ((SeekBar) setting.findViewById(R.id.seekbar_volume)).setProgress(2);
        // Moving the volume bar sets the alarm stream volume at once, not only on save.
        assertEquals(2, ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_ALARM));

        setting.findViewById(R.id.linear_premium_snooze).performClick();
        // Choosing the second snooze entry sets 10 minutes.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
        assertEquals("10 minutes", ((TextView) setting.findViewById(R.id.txt_snooze)).getText().toString());
        ((SwitchCompat) setting.findViewById(R.id.switch_vibrate)).setChecked(false);
        ((EditText) setting.findViewById(R.id.edit_memo)).setText("gym");

        setting.findViewById(R.id.btn_save).performClick();
        AlarmItemData saved = (AlarmItemData) shadowOf(setting).getResultIntent().getSerializableExtra("item_datas");
        // With only Sunday selected, the week string is "1". The saved row is also read back
        // through DBHelper by its id.
        assertEquals("1", saved.mWeek);
        assertEquals(PICKED.toString(), saved.mRingtone);
        assertEquals(2, saved.mVolume);
        assertEquals(10, saved.mSnooze);
        assertFalse(saved.mVibrate);
        assertEquals("gym", DBHelper.getInstance(context).getResult(saved.mID).mMessage);
    }

    @Test
    public void u5_alarmRingsThenTurnsOffOnceOrReschedules() {
        // Row 0 has week "0", so it is a one-off alarm; row 1 repeats on all seven days.
        insertRow(0, true, 7, "0", "once");
        insertRow(1, true, 8, "1234567", "daily");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        // Firing id 0 posts a notification under the row's request code 500 with the row's message
        // and ringtone, and sets the stream volume to the stored 3.
        new AlarmReceiver().onReceive(context, new Intent(context, AlarmReceiver.class).putExtra("id", 0));
        Notification n = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(500);
        assertEquals("once", shadowOf(n).getContentText().toString());
        assertEquals(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM), n.sound);
        assertEquals(3, ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_ALARM));
        // A one-off alarm is turned off both in the table and in the shown list.
        assertFalse(DBHelper.getInstance(context).getResult(0).mEnabled);
        assertFalse(((AlarmItemData) list(main).getAdapter().getItem(0)).mEnabled);

        new AlarmReceiver().onReceive(context, new Intent(context, AlarmReceiver.class).putExtra("id", 1));
        // A repeating alarm stays on and is rescheduled for its next day, at most 24 hours away.
        assertTrue(DBHelper.getInstance(context).getResult(1).mEnabled);
        long next = scheduledAt(501);
        assertTrue(next > System.currentTimeMillis() && next <= System.currentTimeMillis() + 24 * 3600 * 1000L);
    }

    @Test
    public void u8_snoozeStopsRingingAndRingsAgainAfterItsMinutes() throws Exception {
        insertRow(0, true, 8, "1234567", "daily");
        Robolectric.buildActivity(MainActivity.class).setup();
        // Ringing a daily alarm first schedules its next day. That time is kept so it can be
        // compared after the snooze.
        new AlarmReceiver().onReceive(context, new Intent(context, AlarmReceiver.class).putExtra("id", 0));
        long nextDay = scheduledAt(500);
        org.robolectric.shadows.ShadowNotificationManager notifications = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
        Notification.Action snooze = notifications.getNotification(500).actions[0];
        assertEquals("Snooze", snooze.title.toString());
        // Sending the action's PendingIntent queues its delivery, and idling the main looper runs
        // it.
        snooze.actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull("the ringing stops", notifications.getNotification(500));
        org.robolectric.shadows.ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        // The snooze replaces the next-day alarm under the same request code 500. It is set 10
        // minutes ahead, from the row's snooze value, with one second of tolerance.
        assertEquals("the snooze takes the next day's place", 1, alarms.getScheduledAlarms().size());
        assertEquals(System.currentTimeMillis() + 10 * 60000L, scheduledAt(500), 1000);

        // Firing the snooze rings again with the same message and puts the next-day alarm back at
        // the time kept earlier.
        alarms.fireAlarm(alarms.getScheduledAlarms().get(0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("daily", shadowOf(notifications.getNotification(500)).getContentText().toString());
        assertEquals(nextDay, scheduledAt(500));
    }

    @Test
    public void u6_settingsShowsVersionAndUpCloses() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The settings menu entry starts SettingActivity, which shows the package's versionName
        // and closes on the up arrow.
        shadowOf(main).clickMenuItem(R.id.menu_setting);
        SettingActivity setting = startNext(main, SettingActivity.class);
        assertEquals("Settings", setting.getSupportActionBar().getTitle());
        assertEquals("1.0", ((TextView) setting.findViewById(R.id.txt_version)).getText().toString());
        shadowOf(setting).clickMenuItem(android.R.id.home);
        assertTrue(setting.isFinishing());
    }

    static BackPressCloseHandler handler(MainActivity main) throws Exception {
        Field f = MainActivity.class.getDeclaredField("backPressCloseHandler");
        f.setAccessible(true);
        return (BackPressCloseHandler) f.get(main);
    }

    /** The handler reads the wall clock: a press long ago is set, rather than waited for. */
    static void lastPressLongAgo(MainActivity main) throws Exception {
        // Setting the last press 3000 ms back puts it outside the handler's double-press window,
        // as the first part of u7 shows.
        Field f = BackPressCloseHandler.class.getDeclaredField("backKeyPressedTime");
        f.setAccessible(true);
        f.set(handler(main), System.currentTimeMillis() - 3000);
    }

    PopupWindow backTwice(MainActivity main) throws Exception {
        lastPressLongAgo(main);
        // The first press after a long gap only shows the toast. A second press right after opens
        // the exit popup, and the main looper is idled 300 ms before checking that the popup
        // shows.
        main.onBackPressed();
        assertEquals("Press back once more to close", ShadowToast.getTextOfLatestToast());
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        PopupWindow popup = handler(main).mPopupWindow;
        assertTrue(popup.isShowing());
        return popup;
    }

    @Test
    public void u7_backTwiceOpensExitPopup() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A first press, then a press set to look 3 s later: each counts as a first press, so no
        // popup is ever created.
        main.onBackPressed();
        lastPressLongAgo(main);
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertNull("presses 3 s apart are two first presses", handler(main).mPopupWindow);

        PopupWindow popup = backTwice(main);
        // Each way out is tried on a fresh popup. Cancel and a tap on its background close it, and
        // back while it shows closes it without finishing MainActivity; only the finish button
        // ends the activity.
        popup.getContentView().findViewById(R.id.btn_cancel).performClick();
        assertFalse(popup.isShowing());
        popup = backTwice(main);
        popup.getContentView().findViewById(R.id.main_layout).performClick();
        assertFalse(popup.isShowing());
        popup = backTwice(main);
        main.onBackPressed();
        assertFalse(popup.isShowing());
        assertFalse(main.isFinishing());
        popup = backTwice(main);
        popup.getContentView().findViewById(R.id.btn_finish).performClick();
        assertTrue(main.isFinishing());
    }
}
