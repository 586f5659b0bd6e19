/*
 * Lists the stored timer settings in a window sized to 90% of the screen, with a row to add a new
 * timer and item taps to edit one, both handled by TimerSetActivity. The table handle, list,
 * adapter and ListView are static, so other screens can call addTimerSetView, update and delete to
 * change the database row and the in-memory list together and refresh the adapter. These statics
 * are set up by onCreate, so it must have run first. List indexes double as the positions passed
 * to TimerSetActivity and to alarm cancellation.
 */
package com.belnofen.music.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.belnofen.music.OneMusicApp;
import com.belnofen.music.R;
import com.belnofen.music.adapter.TimerSetListAdapter;
import com.belnofen.music.object.TimerSet;
import com.belnofen.music.sqlite.TimerSetTable;
import com.belnofen.music.utils.GoogleAnalyticsLog;
import com.belnofen.music.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class AlarmActivity extends BaseActivity {
    public static TimerSetTable itemTimerSet;
    private static ListView listView;
    private static TimerSetListAdapter timerSetListAdapter;
    public static List<TimerSet> timerSetList = new ArrayList<>();
    /**
     * currentPosition starts at -1 until an item is tapped; REQUEST_CODE is the request code used
     * when adding a timer.
     */
    public static int currentPosition = -1, REQUEST_CODE = 1000;
    private LinearLayout lltAddNewTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        OneMusicApp.addActivity(this);
        setContentView(R.layout.activity_alarm);
        lltAddNewTask = findViewById(R.id.lltAddNewTask);
        listView = findViewById(R.id.listView);

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;
        // For example, a 1080 by 1920 pixel display gives a 972 by 1728 window, with integer
        // division rounding down.
        getWindow().setLayout(width * 9 / 10, height * 9 / 10);
        itemTimerSet = new TimerSetTable(getApplicationContext());
        // Loaded once here; later changes go through the static methods below, which update this
        // list and the table together.
        timerSetList = itemTimerSet.getAll();

        timerSetListAdapter = new TimerSetListAdapter(this, timerSetList);
        listView.setAdapter(timerSetListAdapter);

        setListener();
    }

    private void setListener() {
        lltAddNewTask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GoogleAnalyticsLog.addGALog("lltAddNewTask");
                Intent intent = new Intent(AlarmActivity.this, TimerSetActivity.class);
                Bundle bundle = new Bundle();
                // A new timer's position is the current list size, which is the index it gets when
                // appended; type 0 marks an add and type 1 an edit.
                bundle.putInt("position", timerSetList.size());
                bundle.putInt("type", 0);
                intent.putExtras(bundle);
                startActivityForResult(intent, REQUEST_CODE);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                GoogleAnalyticsLog.addGALog("listView");
                currentPosition = i;
                // Each row's view carries its TimerSet as the tag, so the current values are read
                // from the tag.
                TimerSet timerSet = ((TimerSet) view.getTag());
                Intent intent = new Intent(AlarmActivity.this, TimerSetActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("status", timerSet.status);
                bundle.putInt("hourOfDay", timerSet.hourOfDay);
                bundle.putInt("minute", timerSet.minute);
                bundle.putInt("type", 1);
                bundle.putInt("position", i);
                intent.putExtras(bundle);
                startActivityForResult(intent, TimerSet.REQUEST_CODE);
            }
        });
    }

    /**
     * Inserts the row, appends the returned TimerSet and rebuilds the adapter, then returns the
     * new item's index; with two items already listed it returns 2.
     */
    public static int addTimerSetView(Activity activity, int index, String status, int hourOfDay, int minute) {
        TimerSet timerSet = new TimerSet(index, status, hourOfDay, minute, activity.getString(R.string.day));
        // A new TimerSetTable is made when the current one reports closed.
        if (itemTimerSet.isClose()) {
            itemTimerSet = new TimerSetTable(activity);
        }
        timerSet = itemTimerSet.insert(timerSet);
        timerSetList.add(timerSet);

        timerSetListAdapter = new TimerSetListAdapter(activity, timerSetList);
        listView.setAdapter(timerSetListAdapter);
        return timerSetList.size() - 1;
    }

    /**
     * Returns -1 for an index past the list end. Otherwise it rewrites the listed TimerSet, writes
     * it to the table and returns its position field, refreshing the adapter only when the table
     * write succeeds.
     */
    public static int update(Context context, int index, int type, String status, int hourOfDay, int minute) {
        if (index >= timerSetList.size()) {
            LogUtil.d("update : index >= timerSetViewList.size()" + index + " ; " + timerSetList.size());
            return -1;
        }
        TimerSet timerSet = timerSetList.get(index);
        timerSet.init(type, status, hourOfDay, minute, context.getString(R.string.day));
        timerSet.setPosition(index);

        if (itemTimerSet.isClose()) {
            itemTimerSet = new TimerSetTable(context);
        }
        boolean b = itemTimerSet.update(timerSet);
        LogUtil.d("AlarmActivity:update : " + type + " ; " + status + " ; " + hourOfDay + " ; " + minute);
        if (b) {
            if (timerSetListAdapter != null) {
                timerSetListAdapter.setList(timerSetList);
                timerSetListAdapter.notifyDataSetChanged();
            }
        }
        return timerSet.position;
    }

    /**
     * Indexes past the list end are ignored. The list entry is removed and the alarm cancelled
     * only if the table delete succeeds, so nothing else changes when the delete fails.
     */
    public static void delete(Activity activity, int index, String status) {
        if (index >= timerSetList.size()) {
            return;
        }

        TimerSet timerSet = timerSetList.get(index);
        boolean b = itemTimerSet.delete(timerSet.getSqlId());
        if (b) {
            timerSetList.remove(index);
            timerSetListAdapter.setList(timerSetList);
            timerSetListAdapter.notifyDataSetChanged();
            TimerSetActivity.cancelAlarmManager(activity, index, status);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        GoogleAnalyticsLog.addGALog();
        LogUtil.i();
    }

    @Override
    protected void onDestroy() {
        LogUtil.d();
        super.onDestroy();
    }
}
