/*
 * Edits one alarm: it takes an AlarmItemData from the "item_datas" extra, or builds a new one with
 * defaults when none is passed, and fills the time picker, weekday buttons, ringtone, volume,
 * snooze and memo views from it. Weekday choices live in the eight-slot mWeek array, where slots 1
 * to 7 stand for Sunday to Saturday. The ringtone picker's answer comes back through
 * onActivityResult and changes only the item in memory. On save the views are copied back into the
 * item, which is written to the AlarmInfo table with a hand-built INSERT or UPDATE and returned to
 * the caller through setResult with the "register" and "addItem" flags.
 */
package com.solvefen.alarmi;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

public class AlarmSettingActivity extends AppCompatActivity {

    /**
     * Text colors for a weekday button that is selected (ON) or not (OFF); Color.parseColor parses
     * them again on every repaint.
     */
    private final String IMG_BTN_HEX_COLOR_ON = "#36f6f9";
    private final String IMG_BTN_HEX_COLOR_OFF = "#FFFFFF";

    /**
     * Lets onActivityResult tell the ringtone picker's reply apart from other results.
     */
    private static final int REQUEST_CODE_RINGTONE = 1002;

    private TimePicker mTimePicker;
    private final int WEEK_COUNT = 7;
    private Button[] mBtnWeek = new Button[WEEK_COUNT];
    private LinearLayout mLinearRingtone;
    private TextView mRingtone;
    private SeekBar mVolume;
    private LinearLayout mLiSnoozeTime;
    private TextView mSnoozeTime;
    private SwitchCompat mVibrate;
    private EditText mEditMessage;
    private Button mBtnSave;
    /**
     * True when no item was passed in, so save inserts a new row instead of updating the row whose
     * _id is mID.
     */
    private boolean mAddItem = false;

    private AlarmItemData mItemDatas;

    /**
     * Eight slots so a weekday number from 1 (Sunday) to 7 (Saturday) indexes it directly; slot 0
     * has no button, and the string conversion skips it.
     */
    private boolean[] mWeek = {false, false, false, false, false, false, false, false};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm_setting);

        getSupportActionBar().setTitle((String) getResources().getText(R.string.alarm_setting_title));
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // A null extra means a new alarm; the rest of onCreate and the save handler branch on
        // mAddItem set here.
        mItemDatas = (AlarmItemData) getIntent().getSerializableExtra("item_datas");
        if (mItemDatas == null) {
            mItemDatas = new AlarmItemData();
            mAddItem = true;
        }

        mTimePicker = (TimePicker) findViewById(R.id.timePicker);

        // Array index is the weekday number minus one, which is why the color loop and the click
        // listener read mWeek one slot higher.
        mBtnWeek[0] = (Button) findViewById(R.id.btn_sun);
        mBtnWeek[1] = (Button) findViewById(R.id.btn_mon);
        mBtnWeek[2] = (Button) findViewById(R.id.btn_tue);
        mBtnWeek[3] = (Button) findViewById(R.id.btn_wed);
        mBtnWeek[4] = (Button) findViewById(R.id.btn_thu);
        mBtnWeek[5] = (Button) findViewById(R.id.btn_fri);
        mBtnWeek[6] = (Button) findViewById(R.id.btn_sat);

        mLinearRingtone = (LinearLayout) findViewById(R.id.linear_premium_ringtone);
        mRingtone = (TextView) findViewById(R.id.txt_ringtone);

        mVolume = (SeekBar) findViewById(R.id.seekbar_volume);

        mLiSnoozeTime = (LinearLayout) findViewById(R.id.li_premium_snoozetime);
        mSnoozeTime = (TextView) findViewById(R.id.txt_snoozetime);

        mVibrate = (SwitchCompat) findViewById(R.id.switch_vibrate);

        mEditMessage = (EditText) findViewById(R.id.edit_memo);

        mBtnSave = (Button) findViewById(R.id.btn_save);

        // 요일 선택
        for (int i = 0; i < WEEK_COUNT; i++)
            mBtnWeek[i].setOnClickListener(mWeekClickListener);

        // 알람음 선택 클릭
        mLinearRingtone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the system picker for alarm sounds, with the default entry shown and the
                // silent entry hidden; the choice returns under REQUEST_CODE_RINGTONE.
                Intent i = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
                i.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, (String) getResources().getText(R.string.alarm_setting_sound_select));
                i.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false);
                i.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
                i.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_ALARM);
                startActivityForResult(i, REQUEST_CODE_RINGTONE);
            }
        });

        final AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        mVolume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Each progress change goes straight to the device's alarm stream volume with no
                // flags, so the bar is both the stored value and the live system setting; the
                // setProgress calls further down reach this listener too when they change the
                // value.
                audioManager.setStreamVolume(AudioManager.STREAM_ALARM, progress, 0);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // Snooze 간격 클릭
        mLiSnoozeTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only two snooze choices exist; the chosen label text is itself the state, and
                // save turns it back into 5 or 10 minutes by comparing it with the 5-minute label.
                final CharSequence[] items = {
                        (String) getResources().getText(R.string.alarm_setting_snooze_5min),
                        (String) getResources().getText(R.string.alarm_setting_snooze_10min)
                };
                AlertDialog.Builder dialog = new AlertDialog.Builder(AlarmSettingActivity.this);
                dialog.setTitle((String) getResources().getText(R.string.alarm_setting_snooze_select));
                dialog.setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        mSnoozeTime.setText(items[which]);
                    }
                });
                dialog.show();
            }
        });

        // 저장 버튼 클릭
        mBtnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 알람 꺼져있으면 켜기
                if (!mItemDatas.mEnabled)
                    mItemDatas.mEnabled = true;

                // snooze 중 새로운 알람 설정하면 snooze 해제. 관련 sharedpreferences 삭제
                if (mItemDatas.mSnooze) {
                    // An alarm that was snoozing has its snooze cleared in memory, in the two
                    // snooze_time preference keys for this mID, in the database and in the
                    // notification keyed by mRequestCode, so the new settings do not inherit a
                    // pending snooze.
                    mItemDatas.mSnooze = false;
                    CommonSharedPreferences.removePreferencesData(getApplicationContext(), "alarm_common", "snooze_time_msg_" + mItemDatas.mID);
                    CommonSharedPreferences.removePreferencesData(getApplicationContext(), "alarm_common", "snooze_time_" + mItemDatas.mID);
                    DBHelper.getInstance(getApplicationContext()).setAlarmSnoozePauseToDB(mItemDatas.mID, mItemDatas.mSnooze);
                    AlarmRegistryManager.onUnSnoozeModeNotification(getApplicationContext(), mItemDatas.mRequestCode);
                }

                // The picker hour runs from 0 to 23 and hours from 12 on count as PM, e.g. 13
                // gives PM and 0 gives AM; mHour keeps the 24-hour value.
                mItemDatas.mAMPM = (mTimePicker.getCurrentHour() > 11) ?
                        (String) getResources().getText(R.string.alarm_setting_pm) :
                        (String) getResources().getText(R.string.alarm_setting_am);           // AM or PM
                mItemDatas.mHour = mTimePicker.getCurrentHour();             // Hour
                mItemDatas.mMin = mTimePicker.getCurrentMinute();                 // Min
                // Stored as a digit string, e.g. Monday and Wednesday selected gives "24", and no
                // day selected gives "0".
                mItemDatas.mWeek = CommonFunction.replaceWeekBooleanToString(mWeek);               // Week

                mItemDatas.mVolume = mVolume.getProgress();                 // Volume
                // Any label other than the 5-minute one maps to 10, so the 10-minute label itself
                // is never compared.
                mItemDatas.mSnoozeTime = ((String) getResources().getText(R.string.alarm_setting_snooze_5min)).equals(mSnoozeTime.getText().toString()) ? 5 : 10;        // SnoozeTime
                mItemDatas.mVibrate = mVibrate.isChecked();                  // Vibrate
                mItemDatas.mMessage = mEditMessage.getText().toString();                // Message

                if (mAddItem) {
                    // The insert must run before getLastRowId so the new row's id lands in mID
                    // before the item is returned.
                    insertAlarmInfoDataToDB();
                    mItemDatas.mID = DBHelper.getInstance(getApplicationContext()).getLastRowId();
                } else {
                    updateAlarmInfoDataToDB();
                }

                // Reuses the launching intent, so its other extras travel back as well; item_datas
                // is overwritten with the edited item.
                Intent intent = getIntent();
                intent.putExtra("register", true);
                intent.putExtra("addItem", mAddItem);
                intent.putExtra("item_datas", mItemDatas);
                setResult(RESULT_OK, intent);

                finish();
            }
        });

        ////////////////// 데이터 값 표시하기 /////////////////////////
        if (mAddItem) {
            // New alarms start enabled, with the default alarm sound, volume one step under the
            // stream maximum, a 5-minute snooze, vibration on and no snooze pending.
            mItemDatas.mEnabled = true;
            // Alarm 기본음 찾기
            Uri defaultUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
            Ringtone defaultRingtone = RingtoneManager.getRingtone(AlarmSettingActivity.this, defaultUri);
            String ringTitle = defaultRingtone.getTitle(AlarmSettingActivity.this);

            mItemDatas.mRingtone = defaultUri.toString();
            mRingtone.setText(ringTitle);

            mVolume.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM));
            // For example, a stream maximum of 7 puts the bar at 6.
            mVolume.setProgress(audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM) - 1);

            mSnoozeTime.setText((String) getResources().getText(R.string.alarm_setting_snooze_5min));
            mItemDatas.mSnooze = false;
            mVibrate.setChecked(true);

            // 알람 등록 확인을 위한 request code 지정
            Long tsLong = System.currentTimeMillis() / 1000;
            // The request code is the current time in whole seconds, cut to an int by intValue, so
            // codes made in different seconds differ.
            mItemDatas.mRequestCode = tsLong.intValue();
        } else {
            mTimePicker.setCurrentHour(mItemDatas.mHour);
            mTimePicker.setCurrentMinute(mItemDatas.mMin);

            // Rebuilds the flags from the stored digit string; button i shows slot i + 1, so slot
            // 0, which the one-time value "0" sets, has no button.
            mWeek = CommonFunction.replaceWeekStringToBoolean(mItemDatas.mWeek);
            // 요일 버튼 색상 표시
            for (int i = 0; i < WEEK_COUNT; i++)
                mBtnWeek[i].setTextColor(Color.parseColor(mWeek[i + 1] ? IMG_BTN_HEX_COLOR_ON : IMG_BTN_HEX_COLOR_OFF));

            // 저장된 알람음 찾기
            Uri savedUri = Uri.parse(mItemDatas.mRingtone);
            // The stored URI string is parsed back only to ask the ringtone manager for a title to
            // show.
            Ringtone savedRingtone = RingtoneManager.getRingtone(AlarmSettingActivity.this, savedUri);
            String savedRingTitle = savedRingtone.getTitle(AlarmSettingActivity.this);
            mRingtone.setText(savedRingTitle);

            mVolume.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM));
            mVolume.setProgress(mItemDatas.mVolume);

            // snooze 시간
            mSnoozeTime.setText((mItemDatas.mSnoozeTime == 5) ?
                    (String) getResources().getText(R.string.alarm_setting_snooze_5min) :
                    (String) getResources().getText(R.string.alarm_setting_snooze_10min));

            mVibrate.setChecked(mItemDatas.mVibrate);

            // 메모
            mEditMessage.setText(mItemDatas.mMessage);
        }
    }

    // 알람 음 선택 완료
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker or any other request leaves the current ringtone unchanged.
        if (requestCode == REQUEST_CODE_RINGTONE && resultCode == RESULT_OK) {
            Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
            Ringtone tSound = RingtoneManager.getRingtone(this, uri);
            String tTitle = tSound.getTitle(this);
            mRingtone.setText(tTitle);
            // Only the in-memory item changes here; the URI reaches the database when the user
            // saves.
            mItemDatas.mRingtone = uri.toString();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;

        switch (item.getItemId()) {
            // The action bar's up button closes the screen without saving or setting a result.
            case android.R.id.home:
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    // 요일 선택 처리
    View.OnClickListener mWeekClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int iDay = 0;

            // Maps the clicked button's id to weekday 1 (Sunday) through 7 (Saturday).
            if (v.getId() == R.id.btn_sun) {
                iDay = 1;
            } else if (v.getId() == R.id.btn_mon) {
                iDay = 2;
            } else if (v.getId() == R.id.btn_tue) {
                iDay = 3;
            } else if (v.getId() == R.id.btn_wed) {
                iDay = 4;
            } else if (v.getId() == R.id.btn_thu) {
                iDay = 5;
            } else if (v.getId() == R.id.btn_fri) {
                iDay = 6;
            } else if (v.getId() == R.id.btn_sat) {
                iDay = 7;
            }

            // Toggles the flag and repaints button iDay - 1, e.g. a Tuesday click flips mWeek[3]
            // and recolors mBtnWeek[2].
            mWeek[iDay] = !mWeek[iDay];
            mBtnWeek[iDay - 1].setTextColor(Color.parseColor(mWeek[iDay] ? IMG_BTN_HEX_COLOR_ON : IMG_BTN_HEX_COLOR_OFF));
        }
    };

    // SQL 문자열 리터럴용 작은따옴표 이스케이프
    private static String escapeQuotes(String value) {
        // Doubles each single quote for an SQL string literal, e.g. it's becomes it''s; null stays
        // null, which StringBuilder then appends as the text null.
        return value == null ? null : value.replace("'", "''");
    }

    // 데이터 갱신
    public void updateAlarmInfoDataToDB() {
        // Builds one UPDATE that rewrites every column of the row whose _id equals mID and runs it
        // through DBHelper.
        StringBuilder query_update = new StringBuilder();
        query_update.append("UPDATE ").append("AlarmInfo").append(" SET ");
        query_update.append("enabled=").append(mItemDatas.mEnabled ? 1 : 0);
        query_update.append(", ").append("ampm=").append("'").append(mItemDatas.mAMPM).append("'");
        query_update.append(", ").append("hour=").append(mItemDatas.mHour);
        query_update.append(", ").append("min=").append(mItemDatas.mMin);
        query_update.append(", ").append("week=").append("'").append(mItemDatas.mWeek).append("'");
        query_update.append(", ").append("ringtone=").append("'").append(escapeQuotes(mItemDatas.mRingtone)).append("'");
        query_update.append(", ").append("volume=").append(mItemDatas.mVolume);
        query_update.append(", ").append("snoozetime=").append(mItemDatas.mSnoozeTime);
        query_update.append(", ").append("snooze=").append(mItemDatas.mSnooze ? 1 : 0);
        query_update.append(", ").append("vibrate=").append(mItemDatas.mVibrate ? 1 : 0);
        query_update.append(", ").append("message=").append("'").append(escapeQuotes(mItemDatas.mMessage)).append("'");
        query_update.append(", ").append("requestcode=").append(mItemDatas.mRequestCode);

        query_update.append(" WHERE ");
        query_update.append("_id=").append(mItemDatas.mID);
        query_update.append(";");

        DBHelper.getInstance(this).SQLite_Query(query_update.toString());
    }

    // 알람 추가
    public void insertAlarmInfoDataToDB() {
        // Column list and VALUES list must stay in the same order; _id is not written here, and
        // save reads it back with getLastRowId.
        StringBuilder query_insert = new StringBuilder();
        query_insert.append("INSERT INTO ").append("AlarmInfo");
        query_insert.append(" (enabled, ampm, hour, min, week, ringtone, volume, snoozetime, snooze, vibrate, message, requestcode) ");
        query_insert.append("VALUES(").append(mItemDatas.mEnabled ? 1 : 0);
        query_insert.append(", ").append("'").append(mItemDatas.mAMPM).append("'");
        query_insert.append(", ").append(mItemDatas.mHour);
        query_insert.append(", ").append(mItemDatas.mMin);
        query_insert.append(", ").append("'").append(mItemDatas.mWeek).append("'");
        query_insert.append(", ").append("'").append(escapeQuotes(mItemDatas.mRingtone)).append("'");
        query_insert.append(", ").append(mItemDatas.mVolume);
        query_insert.append(", ").append(mItemDatas.mSnoozeTime);
        query_insert.append(", ").append(mItemDatas.mSnooze ? 1 : 0);
        query_insert.append(", ").append(mItemDatas.mVibrate ? 1 : 0);
        query_insert.append(", ").append("'").append(escapeQuotes(mItemDatas.mMessage)).append("'");
        query_insert.append(", ").append(mItemDatas.mRequestCode);
        query_insert.append(");");

        DBHelper.getInstance(this).SQLite_Query(query_insert.toString());
    }

}
