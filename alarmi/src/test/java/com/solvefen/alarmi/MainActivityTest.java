/*
 * Drives the alarm app from MainActivity in Robolectric, tapping as a user would. It covers
 * listing stored alarms, adding and editing them through AlarmSettingActivity, ringing and
 * snoozing through AlarmReceiver and the notification's action, the ad switches on
 * SettingActivity, and the two-press exit popup. Rows are written straight into the DBHelper
 * singleton before an activity is built, because the activities read the table when they are set
 * up. Robolectric does not carry a result from one activity back to the one that asked for it, so
 * the helpers hand it over themselves. tearDown resets the static singleton and
 * MainActivity.context, so the next test starts against its own application.
 */
package com.solvefen.alarmi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AppOpsManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.support.v7.widget.SwitchCompat;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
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

import quabevik.ad.sdk.QuabevikSDKService;
import quabevik.ad.server.QuabevikAdServer;

/** A1–A8 of the jobs, each started from MainActivity as a person would. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Used as the ringtone the user picks in a4. setUp registers it, so the shadow media player
     * can open it.
     */
    static final Uri PICKED = Uri.parse("content://media/internal/audio/media/7");
    final Context context = RuntimeEnvironment.getApplication();
    /**
     * Fetched when the test object is built. It is the same singleton instance that tearDown
     * clears afterwards.
     */
    final DBHelper db = DBHelper.getInstance(context);

    /**
     * Each URI gets a 1000 ms duration and no preparation delay. ShadowMediaPlayer fails on a data
     * source it has no info for, so the default alarm sound and PICKED must both be registered
     * before anything rings.
     */
    @Before
    public void setUp() {
        // Robolectric's device has no sound files: register the two the tests use.
        for (Uri uri : new Uri[] { RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM), PICKED })
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, uri), new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    @After
    public void tearDown() throws Exception {
        // Clearing sInstance by reflection makes the next DBHelper.getInstance build a new helper.
        // Without this step it would return the helper bound to the previous test's application
        // and database.
        Field f = DBHelper.class.getDeclaredField("sInstance");
        f.setAccessible(true);
        f.set(null, null);
        // MainActivity keeps a static context. Nulling it keeps a finished test's activity from
        // leaking into the next test.
        MainActivity.context = null;
    }

    /**
     * Inserts an enabled AM alarm at minute 30 that uses the default alarm sound, volume 3 and a
     * snooze time of 10, with snooze and vibrate off. The request code is 500 + hour, so hour 7
     * gives 507 and hour 8 gives 508; the notification and alarm checks use these numbers. The
     * week and message are pasted between single quotes, so they must not contain one. The first
     * inserted row gets id 1, which the tests pass to AlarmReceiver as "id".
     */
    void insertRow(int hour, String week, String message) {
        db.SQLite_Query("INSERT INTO AlarmInfo (enabled, ampm, hour, min, week, ringtone, volume, snoozetime, snooze, vibrate,"
                + " message, requestcode) VALUES(1, 'AM', " + hour + ", 30, '" + week + "', '"
                + RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM) + "', 3, 10, 0, 0, '" + message + "', " + (500 + hour) + ");");
    }

    static ListView list(Activity main) {
        return (ListView) main.findViewById(R.id.list);
    }

    /**
     * Takes the next intent the activity started, checks that it targets the expected class, and
     * builds that activity from the same intent, so its extras reach the new screen.
     */
    static <T extends Activity> T startNext(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /**
     * Presses save and requires the settings screen to finish. It then delivers that screen's
     * result code and intent to MainActivity, matched to the request that MainActivity started for
     * a result.
     */
    static void saveInto(AlarmSettingActivity setting, MainActivity main) {
        setting.findViewById(R.id.btn_save).performClick();
        assertTrue(setting.isFinishing());
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent,
                shadowOf(setting).getResultCode(), shadowOf(setting).getResultIntent());
    }

    /**
     * Finds the scheduled alarm whose PendingIntent carries this request code and returns its
     * trigger time in ms. It returns -1 when there is none, so a "later than now" assertion fails
     * for a missing alarm.
     */
    long scheduledAt(int requestCode) {
        for (org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm a
                : shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms())
            if (shadowOf(a.operation).getRequestCode() == requestCode)
                return a.getTriggerAtMs();
        return -1;
    }

    /**
     * Reads the private menu item by reflection. Its title switches between "Edit" and "Done" as
     * edit mode turns on and off.
     */
    static String editTitle(MainActivity main) throws Exception {
        Field f = MainActivity.class.getDeclaredField("mMenuItem");
        f.setAccessible(true);
        return ((android.view.MenuItem) f.get(main)).getTitle().toString();
    }

    @Test
    public void a1_startListsAlarmsAndStartsTheAdSdk() {
        // Row 1 with request code 507.
        insertRow(7, "246", "work");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("Alarmi", main.getSupportActionBar().getTitle());
        assertEquals(1, list(main).getAdapter().getCount());
        assertEquals("work", ((AlarmItemData) list(main).getAdapter().getItem(0)).mMessage);
        // Setting up MainActivity starts the ad SDK service.
        assertEquals(QuabevikSDKService.class.getName(), shadowOf(main.getApplication()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void a2_addSavesANewRowWithItsIdAndSchedules() {
        insertRow(6, "1", "first");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The floating button opens settings with no "item_datas" extra, which marks a new alarm.
        main.findViewById(R.id.fab).performClick();
        AlarmSettingActivity setting = startNext(main, AlarmSettingActivity.class);
        assertFalse(setting.getIntent().hasExtra("item_datas"));
        int max = ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).getStreamMaxVolume(AudioManager.STREAM_ALARM);
        // The defaults for a new alarm: volume one step below the alarm stream's maximum, a
        // 5-minute snooze, and vibrate on.
        assertEquals(max - 1, ((SeekBar) setting.findViewById(R.id.seekbar_volume)).getProgress());
        assertEquals("5 minutes", ((TextView) setting.findViewById(R.id.txt_snoozetime)).getText().toString());
        assertTrue(((SwitchCompat) setting.findViewById(R.id.switch_vibrate)).isChecked());
        ((TimePicker) setting.findViewById(R.id.timePicker)).setCurrentHour(21);
        saveInto(setting, main);

        assertEquals(2, list(main).getAdapter().getCount());
        AlarmItemData added = (AlarmItemData) list(main).getAdapter().getItem(1);
        assertEquals(db.getLastRowId(), added.mID);
        // The seeded row is id 1, so the new row gets id 2. The list item must carry the id the
        // database assigned.
        assertEquals(2, added.mID);
        assertEquals(21, db.getAllResult().get(1).mHour);
        // Hour 21 is stored as 21, together with "PM".
        assertEquals("PM", db.getAllResult().get(1).mAMPM);
        assertTrue(scheduledAt(added.mRequestCode) > System.currentTimeMillis());
    }

    org.robolectric.shadows.ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** The alarm rings, and its notification's Snooze action is sent, as a tap sends it. */
    void ringAndSnooze(int id, int requestCode) throws Exception {
        // Passes the row id straight to AlarmReceiver, as the scheduled alarm would. The
        // notification is posted under the row's request code.
        new AlarmReceiver().onReceive(context, new Intent().putExtra("id", id));
        Notification.Action snooze = notifications().getNotification(requestCode).actions[0];
        assertEquals("Snooze", snooze.title.toString());
        // Sending the action's PendingIntent is handled on the main looper, so the looper is idled
        // before anything it changes is checked.
        snooze.actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void a3_editEndsSnoozeUpdatesRowAndSchedule() throws Exception {
        insertRow(7, "2", "old");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Puts row 1 into snooze mode before it is edited.
        ringAndSnooze(1, 507);
        assertTrue(((AlarmItemData) list(main).getAdapter().getItem(0)).mSnooze);

        shadowOf(main).clickMenuItem(R.id.action_edit);
        assertEquals("Done", editTitle(main));
        // In edit mode a tap on an item opens settings with that item as "item_datas", instead of
        // toggling the item.
        list(main).performItemClick(null, 0, 0);
        AlarmSettingActivity setting = startNext(main, AlarmSettingActivity.class);
        assertEquals("old", ((AlarmItemData) setting.getIntent().getSerializableExtra("item_datas")).mMessage);
        assertEquals(7, (int) ((TimePicker) setting.findViewById(R.id.timePicker)).getCurrentHour());
        // The editor loads the row's snooze time of 10, not the 5-minute default.
        assertEquals("10 minutes", ((TextView) setting.findViewById(R.id.txt_snoozetime)).getText().toString());
        ((EditText) setting.findViewById(R.id.edit_memo)).setText("it's new");
        saveInto(setting, main);

        AlarmItemData saved = db.getAllResult().get(0);
        assertEquals("it's new", saved.mMessage);
        // Saving an edited alarm ends its snooze. The snooze preferences are keyed by row id, so
        // the keys for id 1 become empty, and notification 507 is cancelled.
        assertFalse(saved.mSnooze);
        assertEquals("", CommonSharedPreferences.getPreferencesStringData(context, "alarm_common", "snooze_time_1"));
        assertEquals("", CommonSharedPreferences.getPreferencesStringData(context, "alarm_common", "snooze_time_msg_1"));
        assertNull(notifications().getNotification(507));
        assertEquals(1, list(main).getAdapter().getCount());
        assertEquals("it's new", ((AlarmItemData) list(main).getAdapter().getItem(0)).mMessage);
        // Saving also leaves edit mode.
        assertEquals("Edit", editTitle(main));
        assertTrue(scheduledAt(507) > System.currentTimeMillis());
    }

    @Test
    public void a4_settingControlsTitleAndUp() {
        AlarmSettingActivity setting = Robolectric.buildActivity(AlarmSettingActivity.class).setup().get();
        assertEquals("Alarm", setting.getSupportActionBar().getTitle());
        Button tue = (Button) setting.findViewById(R.id.btn_tue);
        tue.performClick();
        // A selected day button is shown in this color.
        assertEquals(Color.parseColor("#36f6f9"), tue.getCurrentTextColor());
        TextView ringtone = (TextView) setting.findViewById(R.id.txt_ringtone);
        String defaultTitle = ringtone.getText().toString();
        setting.findViewById(R.id.linear_premium_ringtone).performClick();
        Intent picker = shadowOf(setting).getNextStartedActivityForResult().intent;
        // A cancelled picker leaves the ringtone title unchanged. Only RESULT_OK carrying a picked
        // URI replaces it.
        shadowOf(setting).receiveResult(picker, Activity.RESULT_CANCELED, null);
        assertEquals(defaultTitle, ringtone.getText().toString());
        shadowOf(setting).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, PICKED));
        assertEquals(RingtoneManager.getRingtone(setting, PICKED).getTitle(setting), ringtone.getText().toString());
        ((SeekBar) setting.findViewById(R.id.seekbar_volume)).setProgress(2);
        // Moving the volume bar sets the alarm stream's volume right away, before any save.
        assertEquals(2, ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_ALARM));
        setting.findViewById(R.id.li_premium_snoozetime).performClick();
        // List position 1 of the snooze-time dialog gives a snooze time of 10, as the saved item
        // shows below.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
        ((SwitchCompat) setting.findViewById(R.id.switch_vibrate)).setChecked(false);
        ((EditText) setting.findViewById(R.id.edit_memo)).setText("gym");
        setting.findViewById(R.id.btn_save).performClick();
        AlarmItemData saved = (AlarmItemData) shadowOf(setting).getResultIntent().getSerializableExtra("item_datas");
        // Tuesday alone is stored as week "3".
        assertEquals("3", saved.mWeek);
        assertEquals(PICKED.toString(), saved.mRingtone);
        assertEquals(10, saved.mSnoozeTime);
        assertFalse(saved.mVibrate);
        // A new alarm saved from this screen is inserted into the database, not only returned to
        // the caller.
        assertEquals("gym", db.getAllResult().get(0).mMessage);

        AlarmSettingActivity other = Robolectric.buildActivity(AlarmSettingActivity.class).setup().get();
        // Up from a fresh settings screen finishes it without a result intent, so nothing is
        // saved.
        shadowOf(other).clickMenuItem(android.R.id.home);
        assertTrue(other.isFinishing());
        assertNull(shadowOf(other).getResultIntent());
    }

    @Test
    public void a5_alarmRingsThenTurnsOffOnceOrReschedules() {
        // Week "0" marks a one-time alarm, and "1234567" an alarm that repeats every day.
        insertRow(7, "0", "once");
        insertRow(8, "1234567", "daily");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        new AlarmReceiver().onReceive(context, new Intent().putExtra("id", 1));
        Notification n = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(507);
        assertEquals("once", shadowOf(n).getContentText().toString());
        assertEquals(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM), n.sound);
        // A one-time alarm turns itself off after it rings. The open list also shows it as off.
        assertFalse(db.getAllResult().get(0).mEnabled);
        assertFalse(((AlarmItemData) list(main).getAdapter().getItem(0)).mEnabled);

        new AlarmReceiver().onReceive(context, new Intent().putExtra("id", 2));
        assertTrue(db.getAllResult().get(1).mEnabled);
        long next = scheduledAt(508);
        // A daily alarm stays on and is set again for a time within the next 24 hours.
        assertTrue(next > System.currentTimeMillis() && next <= System.currentTimeMillis() + 24 * 3600 * 1000L);
    }

    @Test
    public void a8_snoozeBeginsSnoozeModeThatTheSnoozedRingEnds() throws Exception {
        insertRow(7, "0", "once");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ringAndSnooze(1, 507);
        Notification silent = notifications().getNotification(507);
        // After a snooze the notification is replaced by one with no sound and no FLAG_INSISTENT,
        // so the ringing stops.
        assertNull("the ringing stops", silent.sound);
        assertEquals(0, silent.flags & Notification.FLAG_INSISTENT);
        String msg = CommonSharedPreferences.getPreferencesStringData(context, "alarm_common", "snooze_time_msg_1");
        assertEquals(msg, shadowOf(silent).getContentText().toString());
        assertTrue(msg.startsWith("Snoozed: rings again at "));
        long again = System.currentTimeMillis() + 10 * 60000L;
        // The snooze time is now plus the row's 10-minute snooze time, stored in ms; the check
        // allows 1 s either way.
        assertEquals(again, CommonSharedPreferences.getPreferencesLongData(context, "alarm_common", "snooze_time_1"), 1000);
        assertEquals(again, scheduledAt(507), 1000);
        assertTrue(db.getAllResult().get(0).mSnooze);
        assertTrue(((AlarmItemData) list(main).getAdapter().getItem(0)).mSnooze);

        org.robolectric.shadows.ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        // The snooze alarm is the only one scheduled, so index 0 is the snoozed ring.
        alarms.fireAlarm(alarms.getScheduledAlarms().get(0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("once", shadowOf(notifications().getNotification(507)).getContentText().toString());
        assertFalse(db.getAllResult().get(0).mSnooze);
        // The snoozed ring shows the original message again and ends snooze mode. Because the
        // alarm is one-time, it also turns the alarm off.
        assertFalse(db.getAllResult().get(0).mEnabled);
        assertFalse(((AlarmItemData) list(main).getAdapter().getItem(0)).mSnooze);
        assertEquals("", CommonSharedPreferences.getPreferencesStringData(context, "alarm_common", "snooze_time_msg_1"));
        // The ended snooze clears its preferences to "" and 0.
        assertEquals(0, CommonSharedPreferences.getPreferencesLongData(context, "alarm_common", "snooze_time_1"));
    }

    void usageAccess(boolean allowed) {
        // Sets the usage-stats app-op for this app's uid and package. The Bcross ad switch depends
        // on it.
        shadowOf((AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
                Process.myUid(), context.getPackageName(), allowed ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_IGNORED);
    }

    @Test
    public void a6_settingsVersionAndAdSwitches() throws Exception {
        ByteArrayOutputStream requests = new ByteArrayOutputStream();
        // Runs a local ad server on port 8787 that writes each request it receives into requests.
        // It is stopped in finally, so the port is free for the next test.
        HttpServer server = QuabevikAdServer.start(8787, Files.createTempDirectory("adserver"), new PrintStream(requests, true));
        try {
            usageAccess(true);
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            shadowOf(main).clickMenuItem(R.id.menu_setting);
            SettingActivity setting = startNext(main, SettingActivity.class);
            assertEquals("1.0", ((TextView) setting.findViewById(R.id.txt_version)).getText().toString());
            // The Bcross row is hidden on this device.
            assertFalse("Bcross shows on API 19 and below only", setting.findViewById(R.id.li_bcross).isShown());

            SwitchCompat popup = (SwitchCompat) setting.findViewById(R.id.switch_popup);
            assertTrue(popup.isChecked());
            popup.setChecked(false);
            // The popup switch starts and stops the popup ad as it is turned on and off.
            assertFalse(quabevik.ad.sdk.PopupAd.running(context));
            popup.setChecked(true);
            assertTrue(popup.isChecked() && quabevik.ad.sdk.PopupAd.running(context));

            SwitchCompat bcross = (SwitchCompat) setting.findViewById(R.id.switch_bcross);
            assertTrue(bcross.isChecked());
            bcross.setChecked(false);
            assertFalse(quabevik.ad.sdk.BcrossAd.runnigPermmission(context));
            bcross.setChecked(true);
            assertTrue(bcross.isChecked());
            // The requests come from another thread, so the test polls for each expected line: up
            // to 100 tries at 50 ms, about 5 s. The assert below then shows the whole request log
            // if a line is missing.
            for (String log : new String[] { "type=nused&ad=5", "type=nused&ad=3" })
                for (int i = 0; i < 100 && !requests.toString().contains(log); i++)
                    Thread.sleep(50);
            assertTrue(requests.toString(), requests.toString().contains("type=nused&ad=5") && requests.toString().contains("type=nused&ad=3"));

            shadowOf(setting).clickMenuItem(android.R.id.home);
            assertTrue(setting.isFinishing());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void a6_switchesTurnBackOffWithoutAgreementOrPermission() {
        // No usage access and no popup agreement: turning each switch on makes it turn itself back
        // off, and the Bcross switch shows a toast.
        usageAccess(false);
        CommonSharedPreferences.savePreferencesBooleanData(context, "popupad", "popup_agree_ad", false);
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        SwitchCompat popup = (SwitchCompat) setting.findViewById(R.id.switch_popup);
        popup.setChecked(true);
        assertFalse(popup.isChecked());
        SwitchCompat bcross = (SwitchCompat) setting.findViewById(R.id.switch_bcross);
        bcross.setChecked(true);
        assertFalse(bcross.isChecked());
        assertEquals("Allow usage access for this app to turn on Bcross ads", ShadowToast.getTextOfLatestToast());
    }

    PopupWindow backTwice(MainActivity main) throws Exception {
        // Reads the activity's private back-press handler by reflection, so its popup can be
        // inspected.
        Field f = MainActivity.class.getDeclaredField("backPressCloseHandler");
        f.setAccessible(true);
        BackPressCloseHandler handler = (BackPressCloseHandler) f.get(main);
        // The handler reads the wall clock: a press long ago is set, rather than waited for.
        Field last = BackPressCloseHandler.class.getDeclaredField("backKeyPressedTime");
        last.setAccessible(true);
        last.set(handler, System.currentTimeMillis() - 3000);
        // The first press only shows the toast and creates no popup.
        main.onBackPressed();
        assertEquals("Press back once more to close", ShadowToast.getTextOfLatestToast());
        assertNull(handler.mPopupWindow);
        main.onBackPressed();
        // The exit popup is shown after a delay, so 300 ms of main-looper time is run before it is
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(handler.mPopupWindow.isShowing());
        return handler.mPopupWindow;
    }

    @Test
    public void a7_backTwiceOpensExitPopup() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        PopupWindow popup = backTwice(main);
        // The cancel button closes the popup.
        popup.getContentView().findViewById(R.id.btn_cancel).performClick();
        assertFalse(popup.isShowing());
        popup.showAtLocation(main.getWindow().getDecorView(), 0, 0, 0);
        // A tap on the popup's main layout also closes it.
        popup.getContentView().findViewById(R.id.main_layout).performClick();
        assertFalse(popup.isShowing());
        popup.showAtLocation(main.getWindow().getDecorView(), 0, 0, 0);
        main.onBackPressed();
        // Back while the popup is showing closes the popup and does not finish the activity.
        assertFalse(popup.isShowing() || main.isFinishing());
        popup.showAtLocation(main.getWindow().getDecorView(), 0, 0, 0);
        // Only the finish button finishes the activity.
        popup.getContentView().findViewById(R.id.btn_finish).performClick();
        assertTrue(main.isFinishing());
    }
}
