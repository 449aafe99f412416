/*
 * Edits one alarm's settings and saves them to the AlarmInfo table. onCreate binds the views and
 * installs the listeners. It then fills the form from the stored row whose _id came in the
 * "position" extra, or fills defaults for a new alarm. The day buttons and the ringtone picker
 * write to mWeek and mItemDatas as the user works, while the volume bar changes the system alarm
 * volume at once. Save copies the form into mItemDatas, runs an UPDATE or an INSERT, and hands the
 * data back to the caller through the result intent before finishing.
 */
package com.example.alarmutility;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class AlarmSettingActivity extends AppCompatActivity {
    /**
     * Request code for the system ringtone picker; onActivityResult checks it to know the result
     * carries a picked ringtone URI.
     */
    private static final int REQUEST_CODE_RINGTONE = 1002;

    private TimePicker mTimePicker;
    private SeekBar mVolume;
    private TextView mRingtone;
    private TextView mSnooze;
    private SwitchCompat mVibrate;
    private EditText mEditMessage;
    private LinearLayout mLinearRingtone;
    private LinearLayout mLinearSnooze;
    private Button mBtnSave;

    /**
     * Text colors for selected and unselected day buttons, parsed with Color.parseColor each time
     * a day is drawn.
     */
    private final String IMG_BTN_HEX_COLOR_ON = "#36f6f9";
    private final String IMG_BTN_HEX_COLOR_OFF = "#FFFFFF";
    private final int WEEK_COUNT = 7;
    /**
     * Day buttons in Sunday-to-Saturday order, index 0 to 6.
     */
    private Button[] mBtnWeek = new Button[WEEK_COUNT];
    /**
     * Eight slots: slots 1 to 7 are Sunday to Saturday, so button i maps to slot i+1. Slot 0 is
     * left for the "0" code that CommonFunction uses when no day is chosen.
     */
    private boolean[] mWeek = {false, false, false, false, false, false, false, false};

    /**
     * Row _id of the alarm being edited, or -1 for a new alarm; it decides between loading and
     * defaults here, and between UPDATE and INSERT on save.
     */
    private int position;
    /**
     * Holds the values that are saved and returned. Ringtone, request code and the enabled flag
     * are set during loading and picking; the rest are set only on Save.
     */
    private AlarmItemData mItemDatas;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_alarm_setting);

        // Banner Ads
        AdView adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        final Intent intent = getIntent();

        // -1 when the caller passes no position, which marks a new alarm.
        position = intent.getIntExtra("position", -1);

        mItemDatas = new AlarmItemData();

        mTimePicker = (TimePicker)findViewById(R.id.timePicker);
        mBtnWeek[0] = (Button)findViewById(R.id.btn_sun);
        mBtnWeek[1] = (Button)findViewById(R.id.btn_mon);
        mBtnWeek[2] = (Button)findViewById(R.id.btn_tue);
        mBtnWeek[3] = (Button)findViewById(R.id.btn_wed);
        mBtnWeek[4] = (Button)findViewById(R.id.btn_thu);
        mBtnWeek[5] = (Button)findViewById(R.id.btn_fri);
        mBtnWeek[6] = (Button)findViewById(R.id.btn_sat);
        mLinearRingtone = (LinearLayout)findViewById(R.id.linear_premium_ringtone);
        mRingtone = (TextView)findViewById(R.id.txt_ringtone);
        mVolume = (SeekBar)findViewById(R.id.seekbar_volume);
        mLinearSnooze = (LinearLayout)findViewById(R.id.linear_premium_snooze);
        mSnooze = (TextView)findViewById(R.id.txt_snooze);
        mVibrate = (SwitchCompat)findViewById(R.id.switch_vibrate);
        mEditMessage = (EditText)findViewById(R.id.edit_memo);
        mBtnSave = (Button)findViewById(R.id.btn_save);

        // All seven buttons share one listener, which tells them apart by view id.
        for (int i = 0 ; i < WEEK_COUNT ; i++) {
            mBtnWeek[i].setOnClickListener(mWeekClickListener);
        }

        mLinearRingtone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);

                // Asks the system picker for alarm sounds only, with the default entry but without
                // a silent entry; the pick comes back in onActivityResult under
                // REQUEST_CODE_RINGTONE.
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE,( String)getResources().getText(R.string.alarm_setting_sound_select));
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_ALARM);
                startActivityForResult(intent, REQUEST_CODE_RINGTONE);
            }
        });

        final AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        mVolume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Sets the system alarm stream volume as the bar moves, with flags 0 so no volume
                // UI appears. The listener is attached before the loading code calls setProgress,
                // so opening the screen also applies the stored or default volume to the device.
                audioManager.setStreamVolume(AudioManager.STREAM_ALARM, i, 0);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) { }
        });

        mLinearSnooze.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final CharSequence[] items = {
                        (String)getResources().getText(R.string.alarm_setting_snooze_5min),
                        (String)getResources().getText(R.string.alarm_setting_snooze_10min)
                };

                AlertDialog.Builder dialog = new AlertDialog.Builder(AlarmSettingActivity.this);
                dialog.setTitle((String)getResources().getText(R.string.alarm_setting_snooze_select));
                dialog.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the label changes here; Save maps the label back to 5 or 10 minutes
                        // by comparing it with the 5-minute string.
                        mSnooze.setText(items[which]);
                    }
                });

                dialog.show();
            }
        });

        mBtnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A saved alarm is always stored as enabled, whatever its state was when loaded.
                mItemDatas.mEnabled = true;
                // The picker hour runs 0–23, so 12 to 23 give PM: 11 gives AM and 12 gives PM.
                mItemDatas.mAMPM = (mTimePicker.getCurrentHour()>11)?(String)getResources().getText(R.string.alarm_setting_pm):
                        (String)getResources().getText(R.string.alarm_setting_am);
                mItemDatas.mHour = mTimePicker.getCurrentHour();
                mItemDatas.mMin = mTimePicker.getCurrentMinute();
                // Turns the day flags into a digit string; e.g. Monday and Wednesday (slots 2 and
                // 4) give "24", and no day gives "0".
                mItemDatas.mWeek = CommonFunction.replaceWeekBooleanToString(mWeek);
                mItemDatas.mVolume = mVolume.getProgress();
                // Any label other than the 5-minute text counts as 10 minutes.
                mItemDatas.mSnooze = (mSnooze.getText().toString().equals((String)getResources().getText(R.string.alarm_setting_snooze_5min)))?5:10;
                mItemDatas.mVibrate = mVibrate.isChecked();
                mItemDatas.mMessage = mEditMessage.getText().toString();

                // Runs after mItemDatas is filled, because both queries read it and set
                // mItemDatas.mID.
                if(position > -1) {
                    updateAlarmInfoDataToDB();
                } else {
                    insertAlarmInfoDataToDB();
                }
                // Reuses the launching intent, so its extras such as "position" go back along with
                // the new ones.
                Intent result_intent = getIntent();
                result_intent.putExtra("register", true);
                // Tells the caller whether an existing row was changed (true) or a new row was
                // added (false).
                result_intent.putExtra("update", position>-1);
                result_intent.putExtra("item_datas", mItemDatas);
                setResult(RESULT_OK, result_intent);
                finish();
            }
        });

        if(position > -1) {
            // Reads the stored row for this id through the database helper and copies it into the
            // form.
            AlarmItemData addInfo = DBHelper.getInstance(this).getResult(position);
            mItemDatas.mEnabled = addInfo.mEnabled;
            mTimePicker.setCurrentHour(addInfo.mHour);
            mTimePicker.setCurrentMinute(addInfo.mMin);
            mWeek = CommonFunction.replaceWeekStringToBoolean(addInfo.mWeek);

            for (int i = 0 ; i < WEEK_COUNT ; i++) {
                // Button i shows slot i+1; e.g. a stored week of "17" lights Sunday and Saturday.
                mBtnWeek[i].setTextColor(Color.parseColor((mWeek[i+1])?IMG_BTN_HEX_COLOR_ON:IMG_BTN_HEX_COLOR_OFF));
            }

            mItemDatas.mRingtone = addInfo.mRingtone;
            mRingtone.setText(RingtoneManager.getRingtone(this, Uri.parse(addInfo.mRingtone)).getTitle(this));
            // The max must be set before the progress, because SeekBar clamps progress to the
            // current max.
            mVolume.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM));
            mVolume.setProgress(addInfo.mVolume);
            mSnooze.setText((addInfo.mSnooze==5)?(String)getResources().getText(R.string.alarm_setting_snooze_5min):
                    (String)getResources().getText(R.string.alarm_setting_snooze_10min));
            mVibrate.setChecked(addInfo.mVibrate);
            mEditMessage.setText(addInfo.mMessage);
            // The stored request code is kept, so the updated row carries the same code.
            mItemDatas.mRequestCode = addInfo.mRequestCode;
        } else {
            mItemDatas.mEnabled = true;
            Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
            String ringToneName = RingtoneManager.getRingtone(this, uri).getTitle(this);
            mItemDatas.mRingtone = uri.toString();
            mRingtone.setText(ringToneName);
            mVolume.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM));
            // New alarms start one step below the device's maximum alarm volume; e.g. a max of 7
            // gives 6.
            mVolume.setProgress(audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM)-1);
            mSnooze.setText((String)getResources().getText(R.string.alarm_setting_snooze_5min));
            mVibrate.setChecked(true);
            // Seconds since the epoch, cut to an int, serve as the new alarm's request code; e.g.
            // 5,432,100 ms becomes 5432.
            Long tsLong = System.currentTimeMillis()/1000;
            mItemDatas.mRequestCode = tsLong.intValue();
        }
    }

    /**
     * Maps the clicked day to its slot 1 to 7 (Sunday is 1), flips that flag, and recolors button
     * slot-1 so its text color shows the new state.
     */
    View.OnClickListener mWeekClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int index = 0;
            if(v.getId() == R.id.btn_sun) index = 1;
            else if(v.getId() == R.id.btn_mon) index = 2;
            else if(v.getId() == R.id.btn_tue) index = 3;
            else if(v.getId() == R.id.btn_wed) index = 4;
            else if(v.getId() == R.id.btn_thu) index = 5;
            else if(v.getId() == R.id.btn_fri) index = 6;
            else if(v.getId() == R.id.btn_sat) index = 7;

            mWeek[index] = !mWeek[index];

            mBtnWeek[index-1].setTextColor(Color.parseColor((mWeek[index])?IMG_BTN_HEX_COLOR_ON:IMG_BTN_HEX_COLOR_OFF));
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a confirmed pick is applied; a cancelled picker leaves the current ringtone
        // unchanged.
        if (requestCode == REQUEST_CODE_RINGTONE && resultCode == RESULT_OK) {
            Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
            String ringToneName = RingtoneManager.getRingtone(this, uri).getTitle(this);
            mRingtone.setText(ringToneName);

            // Stored as a URI string; loading parses it back with Uri.parse to show the title.
            mItemDatas.mRingtone = uri.toString();
        }
    }

    /**
     * Builds one UPDATE statement from mItemDatas that sets every column of the row whose _id is
     * position, and runs it through the shared DBHelper. Text fields are wrapped in single quotes,
     * except the message, which DatabaseUtils.sqlEscapeString quotes itself. Booleans are written
     * as 1 or 0.
     */
    public void updateAlarmInfoDataToDB(){
        StringBuilder query_update = new StringBuilder();
        query_update.append("UPDATE AlarmInfo");
        query_update.append(" SET enabled=" + ((mItemDatas.mEnabled)?1:0));
        query_update.append(", ampm=" + "'" + mItemDatas.mAMPM + "'");
        query_update.append(", hour=" + mItemDatas.mHour);
        query_update.append(", min=" + mItemDatas.mMin);
        query_update.append(", week=" + "'" + mItemDatas.mWeek + "'");
        query_update.append(", ringtone=" + "'" + mItemDatas.mRingtone + "'");
        query_update.append(", volume=" + mItemDatas.mVolume);
        query_update.append(", snooze=" + mItemDatas.mSnooze);
        query_update.append(", vibrate=" + ((mItemDatas.mVibrate)?1:0));
        query_update.append(", message=" + DatabaseUtils.sqlEscapeString(mItemDatas.mMessage));
        query_update.append(", requestcode=" + mItemDatas.mRequestCode);
        query_update.append(" WHERE _id=" + position + ";");
        String updateQuery = query_update.toString();

        DBHelper.getInstance(this).SQLite_Query(updateQuery);

        // Lets the caller find the row through the returned item data.
        mItemDatas.mID = position;
    }

    /**
     * Adds a new row whose _id is the row count reported by DBHelper; e.g. three rows give _id 3.
     * The values are listed without column names, in the same order as the UPDATE's columns, so
     * they must follow the table's column order.
     */
    public void insertAlarmInfoDataToDB(){
        int keyID = DBHelper.getInstance(this).getTableCount();
        StringBuilder query = new StringBuilder();
        query.append("INSERT INTO AlarmInfo VALUES(");
        query.append(keyID);
        query.append(", "+((mItemDatas.mEnabled)?1:0));
        query.append(", "+"'"+mItemDatas.mAMPM+"'");
        query.append(", "+mItemDatas.mHour);
        query.append(", "+mItemDatas.mMin);
        query.append(", "+"'"+mItemDatas.mWeek+"'");
        query.append(", "+"'"+mItemDatas.mRingtone+"'");
        query.append(", "+mItemDatas.mVolume);
        query.append(", "+mItemDatas.mSnooze);
        query.append(", "+((mItemDatas.mVibrate)?1:0));
        query.append(", "+DatabaseUtils.sqlEscapeString(mItemDatas.mMessage));
        query.append(", "+mItemDatas.mRequestCode);
        query.append(");");

        String insertQuery = query.toString();

        DBHelper.getInstance(this).SQLite_Query(insertQuery);

        // Records the chosen _id so the caller receives it with the item data.
        mItemDatas.mID = keyID;
    }
}
