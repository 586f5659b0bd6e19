/*
 * Records audio to an MP3 file for a bound client that calls startRecording and stopRecording
 * through MyBinder. Each recording is written to a timestamp-named file in the temporary record
 * directory, and mFilePath holds the same name in the final record directory. While recording, a
 * runnable reports the elapsed time to RecordManager's listener every second and a notification is
 * shown. Stopping ends the recorder, the timer and the notification, then reports zero and not
 * recording.
 */
package com.belnofen.music.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.czt.mp3recorder.MP3Recorder;
import com.belnofen.music.App;
import com.belnofen.music.R;
import com.belnofen.music.activity.RecorderActivity;
import com.belnofen.music.manager.RecordManager;
import com.belnofen.music.utils.FileIO;
import com.belnofen.music.utils.GoogleAnalyticsLog;
import com.belnofen.music.utils.LogUtil;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class RecordService extends Service {
    public String mFilePath;
    public String mTempFilePath;
    private MyBinder mBinder = new MyBinder();
    private long startTime;
    private boolean isRecording = false;
    private MP3Recorder mMP3Recorder;

    //通知
    private NotificationCompat.Builder mBuilder;
    private NotificationManager mNotificationManager;
    /**
     * The same id is used to post and to cancel the recording notification.
     */
    int mNotificationId = 2;

    private Handler handler = new Handler();

    private Runnable updateTimer = new Runnable() {
        @Override
        public void run() {
            LogUtil.d("updateTimer");
            // Elapsed time is counted from startTime on the wall clock; a tick about 3000 ms after
            // the start reports about 3000.
            long elapsed = System.currentTimeMillis() - startTime;
            RecordManager.getManagerListener().updateUI(elapsed, true);
            // The tick re-posts itself only while recording, so the chain ends once stopRecording
            // clears the flag.
            if (isRecording) handler.postDelayed(this, 1000);
        }
    };

    public class MyBinder extends Binder {
        public RecordService getService() {
            return RecordService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The notification is built once here, posted in startRecording and cancelled in
        // stopRecording; tapping it opens RecorderActivity.
        mBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_launcher_notification_w)
                .setContentTitle("OneMusic")
                .setContentText(getString(R.string.recording));
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, new Intent(this, RecorderActivity.class),
                PendingIntent.FLAG_CANCEL_CURRENT);
        mBuilder.setContentIntent(contentIntent);
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public void startRecording() {
        LogUtil.d();
        GoogleAnalyticsLog.addGALog();

        startTime = System.currentTimeMillis();
        // The pattern gives 17 digits, from year down to milliseconds, with no separators, so
        // starts in different milliseconds get different names.
        String filename = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.TAIWAN).format(new Date(startTime)) + ".mp3";
        mTempFilePath = App.appRecordTempPath + filename;
        mFilePath = App.appRecordPath + filename;
        // The output file is obtained in the temporary directory under the same name as
        // mTempFilePath.
        File mOutputFile = FileIO.exportFile(App.appRecordTempPath, filename);

        // 128 BitRate
        mMP3Recorder = new MP3Recorder(mOutputFile, 128);
        try {
            mMP3Recorder.start();
            // The flag, timer and notification are set only if start succeeds.
            isRecording = true;
            handler.removeCallbacks(updateTimer);
            handler.postDelayed(updateTimer, 1000);
            mNotificationManager.notify(mNotificationId, mBuilder.build());
        } catch (IOException e) {
            e.printStackTrace();
            // The recorder's screen is told that nothing records.
            stopRecording();
        }
    }

    public void stopRecording() {
        LogUtil.d();
        GoogleAnalyticsLog.addGALog();
        // If there is no recorder, only the timer, the listener and the notification are reset.
        if (mMP3Recorder != null) {
            isRecording = false;
            mMP3Recorder.stop();
            mMP3Recorder = null;
        }
        // Removes a tick that is already queued so it cannot report after the stop.
        handler.removeCallbacks(updateTimer);

        // Zero and false tell the listener that nothing is recording.
        RecordManager.getManagerListener().updateUI(0, false);
        mNotificationManager.cancel(mNotificationId);
    }
}
