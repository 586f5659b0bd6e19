/*
 * Shows the stored timers in a ListView, one row per TimerSet with a status, a time, the days and
 * an on/off check box. The list, the host activity and the ignoreChange flag are static so the
 * static nested listeners can reach them, which means a newly built adapter replaces them for
 * every instance. Tapping a row opens TimerSetActivity for that timer. Toggling the check box
 * schedules or cancels its alarm and writes the new check state back through TimerSetTable. Each
 * row stores its position in a TimerSet kept as the view tag, and both listeners use it to find
 * the matching list entry.
 */
package com.belnofen.music.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnofen.music.App;
import com.belnofen.music.R;
import com.belnofen.music.activity.TimerSetActivity;
import com.belnofen.music.object.TimerSet;
import com.belnofen.music.sqlite.TimerSetTable;

import java.util.List;

public class TimerSetListAdapter extends BaseAdapter {
    /**
     * Set only while getView changes the check box itself, so that CheckedChanged ignores those
     * changes.
     */
    private static boolean ignoreChange;
    public static List<TimerSet> timerSetList;
    private LayoutInflater myInflater;
    private static Activity activity;

    public TimerSetListAdapter(Activity c, List<TimerSet> songs) {
        activity = c;
        myInflater = LayoutInflater.from(c);
        timerSetList = songs;
    }

    /**
     * Only swaps the list reference; it does not call notifyDataSetChanged, so the caller has to.
     */
    public void setList(List<TimerSet> timerSetList) {
        TimerSetListAdapter.timerSetList = timerSetList;
    }

    @Override
    public int getCount() {
        return timerSetList.size();
    }

    @Override
    public Object getItem(int position) {
        return timerSetList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        //TimerSet object holding the row views
        TimerSet timerSetMap = new TimerSet();
        // A new row inflates its views and caches them in the holder, while a recycled row reuses
        // the holder saved as its tag at the end of the previous call.
        if (convertView == null) {
            convertView = myInflater.inflate(R.layout.timer_set_view, null);

            timerSetMap.checkBox = convertView.findViewById(R.id.checkBox);
            timerSetMap.tvStatus = convertView.findViewById(R.id.tvStatus);
            timerSetMap.tvTime = convertView.findViewById(R.id.tvTime);
            timerSetMap.tvDay = convertView.findViewById(R.id.tvDay);
            timerSetMap.lltTop = convertView.findViewById(R.id.lltTop);
        } else {
            timerSetMap = (TimerSet) convertView.getTag();
        }
        // The position must be refreshed on every bind, since a recycled holder still carries the
        // position of the row it last showed.
        timerSetMap.setPosition(position);
        //get timerSet
        TimerSet timerSet = timerSetList.get(position);

        String min = timerSet.getStrMinute();
        String hr = timerSet.getStrHour();

        timerSetMap.init(
                timerSet.getCheck(),
                timerSet.getStatus(),
                timerSet.getHour(),
                timerSet.getMinute(),
                timerSet.getDay()
        );

        timerSetMap.tvStatus.setText(timerSet.getStatus());
        timerSetMap.tvTime.setText(hr + ":" + min);
        timerSetMap.tvDay.setText(timerSet.getDay());
        // set the check mark
        timerSetMap.checkBox.setTag(timerSetMap);
        // On a recycled row the listener from the previous bind is still attached when setChecked
        // runs, so the flag keeps that call from rescheduling or cancelling an alarm and rewriting
        // the table.
        ignoreChange = true;
        timerSetMap.checkBox.setChecked(timerSet.getBoolCheck());
        timerSetMap.checkBox.setOnCheckedChangeListener(new CheckedChanged());
        ignoreChange = false;

        //listen for item click
        ItemButtonClick itemButtonClick = new
                ItemButtonClick(timerSet.getStatus(),
                timerSet.hourOfDay, timerSet.minute);
        // The click listener captures the status, hour and minute now, but reads the position from
        // this tag when the click happens.
        timerSetMap.lltTop.setTag(timerSetMap);
        timerSetMap.lltTop.setOnClickListener(itemButtonClick);
        convertView.setTag(timerSetMap);
        return convertView;
    }

    public static class ItemButtonClick implements View.OnClickListener {
        private String status;
        private int hourOfDay, minute;
        /**
         * Shared by every instance and holds the position of the row clicked last.
         */
        public static int position;

        public ItemButtonClick(String status, int hourOfDay, int minute) {
            this.status = status;
            this.hourOfDay = hourOfDay;
            this.minute = minute;
        }

        @Override
        public void onClick(View v) {
            //bring back the position of this item
            TimerSet timerSet = (TimerSet) v.getTag();
            position = timerSet.position;
            //bring up the timer set screen for this item
            Intent intent = new Intent(activity, TimerSetActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("status", status);
            bundle.putInt("hourOfDay", hourOfDay);
            bundle.putInt("minute", minute);
            // Type 1 and the position are passed along with the timer's values, and the result
            // returns to the activity under TimerSet.REQUEST_CODE.
            bundle.putInt("type", 1);
            bundle.putInt("position", position);
            intent.putExtras(bundle);
            activity.startActivityForResult(intent, TimerSet.REQUEST_CODE);
        }
    }

    public static class CheckedChanged
            implements CompoundButton.OnCheckedChangeListener {
        private static int position;
        private static TimerSet timerSetCheckedChanged;

        @Override
        //Check box being changed
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            //if we are ignoring changes then skip
            if (ignoreChange) return;
            //instantiate our helper for updating the stored timer
            TimerSetTable eventsData = new TimerSetTable(activity);
            //get position of one changed
            TimerSet timerSet = (TimerSet) buttonView.getTag();
            // The changed entry is found by the position stored on the tag. Its check is then
            // stored as 1 or 0 before the alarm change and the table update.
            position = timerSet.position;
            //get our timerSet at the changed position
            timerSetCheckedChanged = timerSetList.get(position);
            timerSetList.get(position).setCheck(isChecked ? 1 : 0);
            timerSetCheckedChanged.setPosition(position);
            if (isChecked) {
                TimerSetActivity.setAlarmManager(activity, position,
                        timerSetCheckedChanged.getHour(),
                        timerSetCheckedChanged.getMinute(),
                        timerSetCheckedChanged.getStatus());
                eventsData.update(timerSetCheckedChanged);
                Log.d(App.tagName, "onCheckedChanged : " + position + ";true");
            } else {
                TimerSetActivity.cancelAlarmManager(activity, position,
                        timerSetCheckedChanged.getStatus());
                eventsData.update(timerSetCheckedChanged);
                Log.d(App.tagName, "onCheckedChanged : " + position + ";false");
            }
        }
    }

}
