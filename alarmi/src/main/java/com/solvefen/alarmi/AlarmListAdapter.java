/*
 * Keeps alarms in a list, in the order they were added, and draws each one as a row showing its
 * AM/PM label, 12-hour time, days, message and enabled switch. Callers fill and replace entries
 * with addItem and setItem, neither of which redraws the list. The edit flag is only stored here,
 * for callers to read and set.
 */
package com.solvefen.alarmi;

import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The alarm list's rows; in edit mode a tapped row opens the setting screen.
 */
public class AlarmListAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<AlarmItemData> mItems = new ArrayList<AlarmItemData>();
    private boolean mItemEdit = false;

    public AlarmListAdapter(Context context) {
        mContext = context;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the row position, not the alarm's mID, so it changes whenever rows shift.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled row views are reused as given, and every field below is set on each call, so no
        // earlier alarm's values stay on screen.
        if (convertView == null)
            convertView = LayoutInflater.from(mContext).inflate(R.layout.alarm_list_item, parent, false);
        AlarmItemData item = mItems.get(position);
        ((TextView) convertView.findViewById(R.id.txt_ampm)).setText(item.mAMPM);
        // mHour is 0..23; the row shows it on the 12-hour clock beside the AM/PM label.
        int hour = (item.mHour % 12 == 0) ? 12 : item.mHour % 12;
        ((TextView) convertView.findViewById(R.id.txt_time)).setText(
                CommonFunction.getTimeNumberFormat(hour) + ":" + CommonFunction.getTimeNumberFormat(item.mMin));
        ((TextView) convertView.findViewById(R.id.txt_week)).setText(CommonFunction.replaceWeekStringToDay(mContext, item.mWeek));
        ((TextView) convertView.findViewById(R.id.txt_memo)).setText(item.mMessage);
        ((SwitchCompat) convertView.findViewById(R.id.switch_enable)).setChecked(item.mEnabled);
        return convertView;
    }

    public void addItem(AlarmItemData item) {
        mItems.add(item);
    }

    public void setItem(int position, AlarmItemData item) {
        // Replaces the entry in place, and the position must already exist, because ArrayList.set
        // throws otherwise.
        mItems.set(position, item);
    }

    public boolean getItemEdit() {
        return mItemEdit;
    }

    public void setItemEdit(boolean edit) {
        mItemEdit = edit;
    }
}
