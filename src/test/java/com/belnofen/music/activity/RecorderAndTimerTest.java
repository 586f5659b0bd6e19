/*
 * Drives the recorder and the timers through the app's activities and services. The recorder binds
 * RecordService and asks for the microphone. Stopping a recording adds an MP3 under the record
 * path to the current play list, and the add button refuses until a recording is done. A blocked
 * temp path or an unbound service keeps the screen from showing a recording. Timers move through
 * AlarmActivity and TimerSetActivity, and each save, edit, toggle or delete is checked against
 * TimerSetTable and the scheduled AlarmManager alarms.
 */
package com.belnofen.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.belnofen.music.App;
import com.belnofen.music.AppRule;
import com.belnofen.music.R;
import com.belnofen.music.object.AppDefine;
import com.belnofen.music.receiver.NotificationReceiver;
import com.belnofen.music.service.RecordService;
import com.belnofen.music.sqlite.MusicInfo;
import com.belnofen.music.sqlite.SongDao;
import com.belnofen.music.sqlite.TimerSetTable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.ralmeza.mp3taglibrary.MP3File;
import org.ralmeza.mp3taglibrary.MP3Metadata;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.TimeUnit;

/** The recorder and the timers, through the app's own classes. */
@RunWith(RobolectricTestRunner.class)
public class RecorderAndTimerTest {

    @Rule
    public AppRule app = new AppRule();

    /**
     * A real RecordService is built and its binder registered for bindService. Idling the looper
     * then delivers the connection before the screen is used.
     */
    private RecorderActivity recorder() {
        RecordService service = Robolectric.buildService(RecordService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), RecordService.class), service.onBind(null));
        RecorderActivity recorder = app.start(RecorderActivity.class, null).get();
        ShadowLooper.idleMainLooper();
        return recorder;
    }

    @Test
    public void aRecordingLandsInThePlayListAsAnMp3() throws Exception {
        MainActivity main = app.startMain();
        RecorderActivity recorder = recorder();
        recorder.findViewById(R.id.btRecord).performClick();
        // The first record tap only asks for RECORD_AUDIO, and recording starts after the granted
        // result.
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(recorder).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        recorder.onRequestPermissionsResult(1, new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowLooper.idleMainLooper();
        assertEquals(recorder.getString(R.string.stop_recording), ((TextView) recorder.findViewById(R.id.btRecord)).getText().toString());
        // Recording time follows the wall clock. Sleeping 1.1 s and then idling one second of
        // looper time lets the progress tick show 00:01.
        Thread.sleep(1100);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("00:01", ((TextView) recorder.findViewById(R.id.tvPlaybackProgress)).getText().toString());

        // Add before stop is refused with the recording_has_not_been_completed toast.
        recorder.findViewById(R.id.btAdd).performClick();
        assertEquals(recorder.getString(R.string.recording_has_not_been_completed), ShadowToast.getTextOfLatestToast());
        recorder.findViewById(R.id.btRecord).performClick();
        recorder.findViewById(R.id.btAdd).performClick();
        // The save finishes asynchronously, so the loop polls up to 100 times 50 ms, about 5 s,
        // until a song appears.
        for (int i = 0; i < 100 && SongDao.getCurrentDBSongList().isEmpty(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        // Stopping added it; the add button only closes the screen.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertEquals(1, SongDao.getCurrentDBSongList().size());
        MusicInfo recording = SongDao.getCurrentDBSongList().get(0);
        // The file lives under appRecordPath, and the temp file is gone once the recording is
        // saved.
        assertTrue(recording.getPath().startsWith(App.appRecordPath));
        assertFalse(new File(App.appRecordTempPath).exists());
        // Reads the saved file with the MP3 tag library. A positive audio length shows it is a
        // playable MP3, not an empty file.
        MP3Metadata mp3 = new MP3Metadata(new MP3File(recording.getPath(), false));
        mp3.getMP3File().close();
        assertTrue(mp3.getAudioLength() > 0);
        assertTrue(recorder.isFinishing());
    }

    @Test
    public void aRecordingThatCanNotStartIsNotShownAsRecording() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        RecorderActivity recorder = recorder();
        // A file stands where the recordings' temp folder belongs, so no recording can be opened.
        File temp = new File(App.appRecordTempPath);
        temp.getParentFile().mkdirs();
        // createNewFile returning true confirms the blocking file is in place before record is
        // tapped.
        assertTrue(temp.createNewFile());
        try {
            recorder.findViewById(R.id.btRecord).performClick();
            ShadowLooper.idleMainLooper();
            // The button keeps its start label, and no notification is posted for a recording that
            // never began.
            assertEquals(recorder.getString(R.string.start_recording), ((TextView) recorder.findViewById(R.id.btRecord)).getText().toString());
            assertTrue(shadowOf(recorder.getSystemService(android.app.NotificationManager.class)).getAllNotifications().isEmpty());
        } finally {
            // Removing the file in finally stops it from blocking recordings in the rest of the
            // run.
            temp.delete();
        }

        // Before the service is bound, record and add wait for it.
        ComponentName service = new ComponentName(RuntimeEnvironment.getApplication(), RecordService.class);
        // Marking RecordService unbindable makes bindService fail, so this screen never gets its
        // service.
        shadowOf(RuntimeEnvironment.getApplication()).declareComponentUnbindable(service);
        RecorderActivity unbound = app.start(RecorderActivity.class, null).get();
        unbound.findViewById(R.id.btRecord).performClick();
        // With no service, record changes nothing, and add gives the same not-completed toast.
        assertEquals(unbound.getString(R.string.start_recording), ((TextView) unbound.findViewById(R.id.btRecord)).getText().toString());
        unbound.findViewById(R.id.btAdd).performClick();
        assertEquals(unbound.getString(R.string.recording_has_not_been_completed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aDeniedMicrophoneOpensTheAppSettings() {
        RecorderActivity recorder = recorder();
        recorder.findViewById(R.id.btRecord).performClick();
        // A denied result shows grant_permission. The loop skips other started intents until it
        // finds the app-details settings one.
        recorder.onRequestPermissionsResult(1, new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(recorder.getString(R.string.grant_permission), ShadowToast.getTextOfLatestToast());
        Intent next;
        do {
            next = shadowOf(recorder).getNextStartedActivity();
        } while (next != null && !Settings.ACTION_APPLICATION_DETAILS_SETTINGS.equals(next.getAction()));
        assertNotNull(next);
    }

    @Test
    public void aTimerIsMadeEditedSwitchedAndFires() {
        MainActivity main = app.startMain();
        AlarmActivity alarms = app.start(AlarmActivity.class, null).get();
        alarms.findViewById(R.id.lltAddNewTask).performClick();
        // Add starts the editor for a result. That intent is fed to TimerSetActivity by hand, as
        // the system would do.
        Intent newTimer = shadowOf(alarms).getNextStartedActivityForResult().intent;
        TimerSetActivity set = app.start(TimerSetActivity.class, newTimer).get();
        ((TimePicker) set.findViewById(R.id.timePicker)).setHour(7);
        ((TimePicker) set.findViewById(R.id.timePicker)).setMinute(30);
        // OK at 7:30 saves one row and schedules an alarm repeating every INTERVAL_DAY.
        set.findViewById(R.id.btOK).performClick();
        assertEquals(1, new TimerSetTable(main).getAll().size());
        AlarmManager alarmManager = main.getSystemService(AlarmManager.class);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarmManager).peekNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());

        ListView list = alarms.findViewById(R.id.listView);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        // The row's top opens the editor, as the row does.
        list.getAdapter().getView(0, null, list).findViewById(R.id.lltTop).performClick();
        // Both the row's top area and a tap on the row open the editor with hourOfDay 7.
        assertEquals(7, shadowOf(alarms).getNextStartedActivityForResult().intent.getIntExtra("hourOfDay", -1));
        shadowOf(list).performItemClick(0);
        Intent edit = shadowOf(alarms).getNextStartedActivityForResult().intent;
        assertEquals(7, edit.getIntExtra("hourOfDay", -1));
        TimerSetActivity editor = app.start(TimerSetActivity.class, edit).get();
        ((TimePicker) editor.findViewById(R.id.timePicker)).setHour(8);
        ((android.widget.RadioButton) editor.findViewById(R.id.radioStop)).setChecked(true);
        editor.findViewById(R.id.btOK).performClick();
        assertEquals(8, new TimerSetTable(main).getAll().get(0).getHour());
        assertEquals(TimerSetActivity.STATUS_STOP, new TimerSetTable(main).getAll().get(0).getStatus());
        // The start alarm gave way to the stop alarm.
        assertEquals(1, shadowOf(alarmManager).getScheduledAlarms().size());
        // The remaining alarm carries the receiver's ACTION_CLOSE.
        assertEquals(NotificationReceiver.ACTION_CLOSE, shadowOf(shadowOf(alarmManager).peekNextScheduledAlarm().operation).getSavedIntent().getAction());

        CheckBox check = list.getAdapter().getView(0, null, list).findViewById(R.id.checkBox);
        // The checkbox writes straight through to the table: 1 when checked, 0 when unchecked.
        check.setChecked(false);
        assertEquals(0, new TimerSetTable(main).getAll().get(0).getCheck());
        check.setChecked(true);
        assertEquals(1, new TimerSetTable(main).getAll().get(0).getCheck());

        // Deleted while the editor shows the other kind: the saved kind's alarm goes.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        shadowOf(list).performItemClick(0);
        Intent delete = shadowOf(alarms).getNextStartedActivityForResult().intent;
        // The editor is opened with the stored stop status. Switching the radio to start before
        // deleting still removes the stop alarm, leaving none.
        assertEquals(TimerSetActivity.STATUS_STOP, delete.getStringExtra("status"));
        TimerSetActivity deleter = app.start(TimerSetActivity.class, delete).get();
        ((android.widget.RadioButton) deleter.findViewById(R.id.radioStart)).setChecked(true);
        deleter.findViewById(R.id.btDelete).performClick();
        assertEquals(0, new TimerSetTable(main).getAll().size());
        assertTrue(shadowOf(alarmManager).getScheduledAlarms().isEmpty());

        // A start timer opens the app as a timer launch.
        TimerSetActivity.setAlarmManager(alarms, 5, 6, 0, TimerSetActivity.STATUS_START);
        Intent fire = shadowOf(shadowOf(alarmManager).peekNextScheduledAlarm().operation).getSavedIntent();
        for (ShadowAlarmManager.ScheduledAlarm scheduled : shadowOf(alarmManager).getScheduledAlarms()) {
            Intent intent = shadowOf(scheduled.operation).getSavedIntent();
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(MainActivity.class.getName())) {
                fire = intent;
            }
        }
        // The MainActivity intent carries launchType set to TIMER_LAUNCH.
        assertEquals(AppDefine.TIMER_LAUNCH, fire.getIntExtra("launchType", -1));
    }
}
