/*
 * Records audio through a bound RecordService and adds the finished recording to the playlist.
 * onCreate binds the service and registers with RecordManager for progress callbacks, and until
 * onServiceConnected runs, myService is null, so a start returns early and the add button only
 * shows a message. Starting clears the temp folder, checks the microphone permission and asks the
 * service to record. Stopping asks the service to stop, renames its temp file to the final path
 * and hands that path to EventManager. updateUI keeps isRecording and the button text in step with
 * what the service reports.
 */
package com.belnofen.music.activity;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belnofen.music.App;
import com.belnofen.music.OneMusicApp;
import com.belnofen.music.R;
import com.belnofen.music.manager.RecordManager;
import com.belnofen.music.media.MediaDuration;
import com.belnofen.music.service.RecordService;
import com.belnofen.music.sqlite.MusicInfo;
import com.belnofen.music.utils.FileIO;
import com.belnofen.music.utils.GoogleAnalyticsLog;
import com.belnofen.music.utils.LogUtil;
import com.belnofen.music.utils.PermissionUtil;
import com.belnofen.music_v2.eventbox.EventManager;

import java.io.File;

public class RecorderActivity extends BaseActivity implements RecordManager.UpdateCallback {
    /**
     * Request code for the RECORD_AUDIO permission; onRequestPermissionsResult acts only on this
     * code.
     */
    public static final int REQUEST_CODE = 1;
    private Button btRecord;
    private ImageView ivRecord;
    /**
     * Set on start and stop here, then overwritten by updateUI with the service's own state.
     */
    private boolean isRecording = false;
    private TextView tvPlaybackProgress;
    private AlphaAnimation mAlphaAnimation;
    private RecorderActivity mActivity;
    private RecordService myService;
    private LocalServiceConnection mLocalServiceConnection = new LocalServiceConnection();

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE:
                // Only the first result is checked, since only RECORD_AUDIO is requested.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startRecording();
                } else {
                    Toast.makeText(this, R.string.grant_permission, Toast.LENGTH_LONG).show();
                    // On a denial, API 23 and up opens this app's settings page and closes the
                    // screen; older versions only show the toast.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        Uri packageURI = Uri.parse("package:" + getPackageName());
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS ,packageURI);
                        startActivity(intent);
                        finish();
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so getIntent returns the newest one when the activity is
        // reused.
        setIntent(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        OneMusicApp.addActivity(this);
        setContentView(R.layout.activity_recorder);
        mActivity = this;
        btRecord = findViewById(R.id.btRecord);
        Button btAdd = findViewById(R.id.btAdd);
        ivRecord = findViewById(R.id.ivRecord);
        tvPlaybackProgress = findViewById(R.id.tvPlaybackProgress);
        btRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GoogleAnalyticsLog.addGALog();
                // The shown duration is reset on every tap, whether it starts or stops a
                // recording.
                tvPlaybackProgress.setText(getString(R.string.init_duration));
                if (!isRecording) {
                    // Old temp recordings are removed before each start, even before the
                    // permission prompt.
                    FileIO.forceDeleteDir(App.appRecordTempPath);
                    if (!PermissionUtil.hasPermission(mActivity, Manifest.permission.RECORD_AUDIO)) {
                        PermissionUtil.requestPermissions(mActivity, new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_CODE);
                    } else {
                        startRecording();
                    }
                } else {
                    if (myService != null) {
                        myService.stopRecording();
                    }
                    stopRecording();
                }
            }
        });
        if (btAdd != null) {
            btAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GoogleAnalyticsLog.addGALog();
                    // Adding needs a bound service, a non-empty final path and no recording in
                    // progress; otherwise the toast says the recording is not finished.
                    if (myService == null || TextUtils.isEmpty(myService.mFilePath) || isRecording) {
                        Toast.makeText(mActivity, getString(R.string.recording_has_not_been_completed), Toast.LENGTH_LONG).show();
                    } else {
                        addFileToList();
                        finish();
                    }
                }
            });
        }
        // BIND_AUTO_CREATE creates the service if needed; myService is filled in later by
        // onServiceConnected.
        bindService(new Intent(this, RecordService.class), mLocalServiceConnection, Context.BIND_AUTO_CREATE);
        RecordManager.addManagerListener(this);
    }

    private void addFileToList() {
        // The temp file must be moved to its final path before the temp folder is deleted, or the
        // recording would be removed. A recording that is not moved, because the move failed or it
        // was added already, is neither deleted nor added.
        if (!moveFile()) return;
        FileIO.forceDeleteDir(App.appRecordTempPath);
        // The entry points at the final path, because the temp file has just been renamed there.
        MusicInfo info = new MusicInfo();
        info.setPath(myService.mFilePath);
        info.setType(1);
        EventManager.addMusic(info);
        Toast.makeText(mActivity, getString(R.string.this_recording_has_been_added_to_the_playlist), Toast.LENGTH_SHORT).show();
    }

    public boolean moveFile() {
        // renameTo reports failure only through its return value, which is logged and returned.
        boolean success = new File(myService.mTempFilePath).renameTo(new File(myService.mFilePath));
        LogUtil.i("success:" + success);
        return success;
    }

    private void startRecording() {
        // Nothing records until the service is bound; a later tap starts it.
        if (myService == null) return;
        btRecord.setText(getString(R.string.stop_recording));
        isRecording = true;
        myService.startRecording();
        // Alpha goes from 0.1 to 1.0 in 500 ms and back in reverse, so one full pulse takes 1000
        // ms and repeats until stopRecording cancels it.
        mAlphaAnimation = new AlphaAnimation(0.1f, 1.0f);
        mAlphaAnimation.setDuration(500);
        mAlphaAnimation.setRepeatCount(Animation.INFINITE);
        mAlphaAnimation.setRepeatMode(Animation.REVERSE);
        ivRecord.setAnimation(mAlphaAnimation);
        mAlphaAnimation.start();
    }

    private void stopRecording() {
        btRecord.setText(getString(R.string.start_recording));
        isRecording = false;
        myService.stopRecording();
        // Adding happens on every stop, so the recording reaches the playlist without a press of
        // the add button.
        addFileToList();
        mAlphaAnimation.cancel();
    }

    @Override
    protected void onStart() {
        super.onStart();
        LogUtil.i();
    }

    @Override
    protected void onStop() {
        super.onStop();
        LogUtil.i();
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtil.i();
    }

    @Override
    protected void onResume() {
        super.onResume();
        GoogleAnalyticsLog.addGALog();
        LogUtil.i();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.i();
        if (mLocalServiceConnection != null) {
            // Releases the service binding made in onCreate, together with the RecordManager
            // listener below.
            unbindService(mLocalServiceConnection);
        }
        RecordManager.removeManagerListener();
    }

    @Override
    public void updateUI(long time, boolean recording) {
        // The service says whether it records, also when a start failed.
        isRecording = recording;
        // time is the elapsed recording time reported through RecordManager and formatted by
        // MediaDuration.
        tvPlaybackProgress.setText(MediaDuration.getMp3Time(time));
        if (recording) {
            btRecord.setText(getString(R.string.stop_recording));
        } else {
            btRecord.setText(getString(R.string.start_recording));
            ivRecord.setImageResource(R.drawable.ic_fiber_manual_record_blue_48dp);
        }
    }

    /**
     * Holds the only path to the service: myService is set when the binding connects and cleared
     * on disconnect, and that gates startRecording and the add button.
     */
    private class LocalServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast relies on RecordService returning its MyBinder when bound.
            RecordService.MyBinder binder = (RecordService.MyBinder) service;
            myService = binder.getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            myService = null;
        }
    }
}
