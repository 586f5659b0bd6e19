/*
 * Lets the user pick a time of day and a kind for a timer, saves it through AlarmActivity, and
 * schedules a daily AlarmManager alarm for it. onCreate reads the extras and wires the buttons,
 * and save writes the row before it sets the alarm. setAlarmManager and cancelAlarmManager both
 * build their PendingIntent through getPendingIntent, so an alarm is identified by its position,
 * used as request code, together with its kind, activity or broadcast. An edit must cancel the
 * alarm under the old kind, taken from the launching intent, before the new one is set.
 */
package com.belnofen.music.activity;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TimePicker;

import com.belnofen.music.OneMusicApp;
import com.belnofen.music.R;
import com.belnofen.music.object.AppDefine;
import com.belnofen.music.receiver.NotificationReceiver;
import com.belnofen.music.utils.GoogleAnalyticsLog;

import java.util.Calendar;

/**
 * Sets a timer: its time of day and what it does, STATUS_START (open the app) or STATUS_STOP (stop
 * playback and close the app). Extras: type 0 for a new timer at position, 1 to edit the one at
 * position, with its status, hourOfDay and minute.
 */
public class TimerSetActivity extends BaseActivity {
    public static final String STATUS_START = "start";
    public static final String STATUS_STOP = "stop";

    private TimePicker timePicker;
    private RadioGroup rgStatus;
    /**
     * Row index of the timer; for a new timer save replaces it with the index that addTimerSetView
     * returns, before the alarm is keyed by it.
     */
    private int position;
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        OneMusicApp.addActivity(this);
        setContentView(R.layout.activity_timer_set);
        timePicker = findViewById(R.id.timePicker);
        rgStatus = findViewById(R.id.rgStatus);
        Button btOK = findViewById(R.id.btOK);
        Button btDelete = findViewById(R.id.btDelete);
        // In 24-hour view the picker's hour is the 0 to 23 value that setAlarmManager passes to
        // Calendar.HOUR_OF_DAY.
        timePicker.setIs24HourView(true);

        Bundle bundle = getIntent().getExtras();
        position = bundle.getInt("position");
        type = bundle.getInt("type");
        // An edit starts the picker and the radio group from the saved timer; any saved status
        // other than STATUS_STOP selects start.
        if (type == 1) {
            timePicker.setHour(bundle.getInt("hourOfDay"));
            timePicker.setMinute(bundle.getInt("minute"));
            rgStatus.check(STATUS_STOP.equals(bundle.getString("status")) ? R.id.radioStop : R.id.radioStart);
        } else {
            btDelete.setVisibility(View.GONE);
        }

        btOK.setOnClickListener(view -> save());
        btDelete.setOnClickListener(view -> {
            GoogleAnalyticsLog.addGALog("btDelete");
            // The status passed here is the one in the extras, the kind the timer was saved with,
            // not the radio group's current, possibly unsaved, choice.
            AlarmActivity.delete(this, position, bundle.getString("status"));
            finish();
        });
        findViewById(R.id.btCancel).setOnClickListener(view -> finish());
    }

    private String getStatus() {
        // Any checked id other than radioStop, including none, counts as start.
        return rgStatus.getCheckedRadioButtonId() == R.id.radioStop ? STATUS_STOP : STATUS_START;
    }

    /**
     * Saves the timer switched on and sets its alarm.
     */
    private void save() {
        GoogleAnalyticsLog.addGALog("btOK");
        int hourOfDay = timePicker.getHour();
        int minute = timePicker.getMinute();
        String status = getStatus();
        if (type == 0) {
            position = AlarmActivity.addTimerSetView(this, 1, status, hourOfDay, minute);
        } else {
            // Alarms are keyed by kind too, so the one of the saved kind is replaced.
            cancelAlarmManager(this, position, getIntent().getStringExtra("status"));
            AlarmActivity.update(this, position, 1, status, hourOfDay, minute);
        }
        // The alarm is set only after the row is written, so it uses the final position and the
        // newly chosen status.
        setAlarmManager(this, position, hourOfDay, minute, status);
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Fires every day at the time, first at its next coming.
     */
    public static void setAlarmManager(Activity activity, int position, int hourOfDay, int minute, String status) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // The time is set on today's date with seconds zeroed; if that is not after now it moves
        // to tomorrow. Example: at 22:30 a timer for 07:00 gives today 07:00, which has passed, so
        // the first alarm is tomorrow 07:00, while one for 23:00 fires tonight.
        if (calendar.getTimeInMillis() <= System.currentTimeMillis()) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP fires at wall-clock time and wakes the device; INTERVAL_DAY repeats the alarm
        // every 24 hours after the first.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY,
                getPendingIntent(activity, position, status));
    }

    public static void cancelAlarmManager(Activity activity, int position, String status) {
        AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        // cancel removes the alarm whose PendingIntent equals the one rebuilt here, so the
        // position and status must match those it was set with.
        alarmManager.cancel(getPendingIntent(activity, position, status));
    }

    /**
     * A start timer opens MainActivity as a timer launch; a stop timer sends the notification's
     * close action.
     */
    private static PendingIntent getPendingIntent(Context context, int position, String status) {
        // The position is the request code, so timers at different positions get separate
        // PendingIntents; FLAG_UPDATE_CURRENT keeps a matching one and updates its extras.
        if (STATUS_STOP.equals(status)) {
            Intent intent = new Intent(context, NotificationReceiver.class);
            intent.setAction(NotificationReceiver.ACTION_CLOSE);
            return PendingIntent.getBroadcast(context, position, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        Intent intent = new Intent(context, MainActivity.class);
        // launchType tells MainActivity that it was opened by a timer.
        intent.putExtra("launchType", AppDefine.TIMER_LAUNCH);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return PendingIntent.getActivity(context, position, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
