/*
 * Plays the current SongDao song through one MediaPlayer held in a static field, driven by
 * PlayerMsg codes that arrive in start intents. Each command is kept in MSG; it acts at once on a
 * ready player, or waits until initMusic has loaded a file and the prepared listener decides
 * whether to start. While playing, a handler runnable polls the position every 500 ms and passes
 * it to PlayerManager and EventManager. When a song completes, PlayerManager.stop and completion
 * are called. PlayerStatus keeps the playing, paused or stopped state, and each handled command
 * refreshes the notification.
 */
package com.belnofen.music.service;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.widget.Toast;

import com.belnofen.music.R;
import com.belnofen.music.SharedPreferencesManager;
import com.belnofen.music.lyric.SearchLyricTask;
import com.belnofen.music.manager.PlayerManager;
import com.belnofen.music.service.AppConstant.PlayerMsg;
import com.belnofen.music.sqlite.SongDao;
import com.belnofen.music.utils.GoogleAnalyticsLog;
import com.belnofen.music.utils.LogUtil;
import com.belnofen.music.view.NotificationView;
import com.belnofen.music_v2.eventbox.EventManager;

import java.io.File;

public class MediaPlayerService extends Service {
    public static final String ARG_MSG = "MSG";
    public static final String ARG_PROGRESS = "PROGRESS";
    /**
     * The latest command code; it is read again by the prepared listener, so a command that
     * arrives during preparation changes what happens when preparation ends.
     */
    private int MSG;
    public static MediaPlayer mediaPlayer;
    private static Handler handler = new Handler();
    private static final int UPDATE_DELAY_TIMES = 500;
    private SearchLyricTask searchLyricTask;
    /**
     * True once the current player is prepared; initMusic clears it and onPrepared sets it.
     */
    private boolean isInitMusic = false;

    /**
     * Re-posts itself after each update, so one start produces ticks every 500 ms until
     * stopUpdateUI removes it.
     */
    private static Runnable runnable = new Runnable() {
        @Override
        public void run() {
            updateUI();
            handler.postDelayed(this, UPDATE_DELAY_TIMES);
        }
    };

    MediaPlayer.OnPreparedListener mOnPreparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            mediaPlayer = mp;
            isInitMusic = true;
            // Passes the song duration in milliseconds to EventManager as soon as it is known.
            EventManager.initPlayer(-1, mediaPlayer.getDuration());
            LogUtil.d("MSG : " + MSG);
            // MSG is read when preparation finishes, so the latest command decides. INIT only
            // restores the saved position without starting; PAUSE and STOP leave it paused; any
            // other code starts playback.
            if (MSG == PlayerMsg.INIT) {
                if (SharedPreferencesManager.loadState(MediaPlayerService.this)) {
                    int progress = SharedPreferencesManager.getMediaPlayerCurrentPosition(MediaPlayerService.this);
                    mediaPlayer.seekTo(progress);
                    PlayerManager.updateCurrentTime(progress);
                    EventManager.updateLyric(progress);
                }
            } else if (MSG != PlayerMsg.PAUSE && MSG != PlayerMsg.STOP) {
                startPlayMusic();
            }
        }
    };

    /**
     * Returning false means MediaPlayer also calls the completion listener after an error.
     */
    public MediaPlayer.OnErrorListener onErrorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            LogUtil.e(String.format("Error(%s:%s)", what, extra));
            return false;
        }
    };
    public MediaPlayer.OnCompletionListener onCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            stopUpdateUI();
            LogUtil.i();

            // When there is no current song position, only the log is written; polling has already
            // stopped and PlayerManager is not called.
            if (SongDao.getCurrentSongPos() == -1) {
                GoogleAnalyticsLog.addGALog("currentMusicListItem == -1");
                return;
            }
            PlayerManager.stop();
            PlayerManager.completion();

            NotificationView.showNotification(MediaPlayerService.this, MediaPlayerService.this);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.d();
        NotificationView.showNotification(this, this);
    }

    public void initPlayer() {
        LogUtil.d();
        if (mediaPlayer != null) {
            // The old player is reset and released so its native resources are freed before the
            // static reference is replaced. The prepared listener is set later, in initMusic.
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }

        // 初始化MediaPlayer
        mediaPlayer = new MediaPlayer();
        // 設置給幾MediaPlayer播放音樂
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // 設置监听事件
        mediaPlayer.setOnCompletionListener(onCompletionListener);
        mediaPlayer.setOnErrorListener(onErrorListener);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtil.d();

        if (intent == null) {
            // A sticky restart delivers a null intent; no command runs and the notification is not
            // refreshed.
            return super.onStartCommand(null, flags, startId);
        }
        // A missing command defaults to PLAY, which reloads the current song and starts it.
        MSG = intent.getIntExtra(ARG_MSG, PlayerMsg.PLAY);
        LogUtil.d("MSG:" + MSG);
        int progress = intent.getIntExtra(ARG_PROGRESS, 0);

        switch (MSG) {
            case PlayerMsg.INIT:
                initMusic();
                break;
            case PlayerMsg.PLAY:
                LogUtil.d("PlayerMsg.PLAY");
                playMusic();
                break;
            // For example, with the player idle and isInitMusic false, code 2 calls playMusic,
            // then initMusic, then prepareAsync. onPrepared then sees MSG 2, which is not INIT,
            // PAUSE or STOP, so it starts playback.
            case PlayerMsg.PLAY_OR_PAUSE:
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    PlayerStatus.setPlayerStatus(PlayerStatus.PAUSE);
                } else {
                    // Once a song is prepared, resume with start; otherwise load the current song,
                    // which starts after preparing because MSG is not INIT.
                    if (isInitMusic) {
                        startPlayMusic();
                    } else {
                        playMusic();
                    }
                }
                break;
            case PlayerMsg.PAUSE:
                if (mediaPlayer != null && mediaPlayer.isPlaying()) mediaPlayer.pause();
                PlayerStatus.setPlayerStatus(PlayerStatus.PAUSE);
                stopUpdateUI();
                break;
            case PlayerMsg.STOP:
                // STOP pauses rather than stops the player, so the position is kept and
                // isInitMusic stays true, and a later PLAY_OR_PAUSE resumes with start.
                if (mediaPlayer != null && mediaPlayer.isPlaying()) mediaPlayer.pause();
                PlayerStatus.setPlayerStatus(PlayerStatus.STOP);
                stopUpdateUI();
                break;
            case PlayerMsg.SEEK:
                LogUtil.d("PlayerMsg.SEEK");
                // Seeking does not update the UI itself; the polling picks up the new position if
                // it is running.
                if (mediaPlayer != null) mediaPlayer.seekTo(progress);
                break;
        }
        NotificationView.showNotification(this, this);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public boolean initMusic() {
        LogUtil.d();
        initPlayer();
        // The new player is idle until its song is prepared.
        isInitMusic = false;

        try {
            // setDataSource accepts only an idle player, so the player is reset to idle first.
            if (mediaPlayer != null) mediaPlayer.reset();
            // With no current song the method returns false and leaves the player idle and
            // unprepared.
            if (SongDao.getCurrentMusicInfo() == null) return false;
            final String path = SongDao.getCurrentMusicInfo().getPath();
            LogUtil.d("path:" + path);

            // For a missing file, EventManager gets a zero duration, a toast is shown and the
            // player stays unprepared.
            if (!new File(path).exists()) {
                LogUtil.e(getApplication().getString(R.string.file_not_found));
                EventManager.initPlayer(-1, 0);
                Toast.makeText(getApplicationContext(), R.string.file_not_found, Toast.LENGTH_LONG).show();
                return false;
            } else {
                GoogleAnalyticsLog.addGALog();
            }

            // A lyric search still running for the previous song is cancelled, so only the current
            // song's search goes on. A new task is made each time because an AsyncTask runs only
            // once.
            if (searchLyricTask != null && searchLyricTask.getStatus() != AsyncTask.Status.FINISHED)
                searchLyricTask.cancel(true);
            searchLyricTask = new SearchLyricTask(this, path);
            searchLyricTask.execute();

            // 設置給幾MediaPlayer播放音樂
            mediaPlayer.setDataSource(path);
            // 設置监听事件
            mediaPlayer.setOnPreparedListener(mOnPreparedListener);
            // 準備監聽
            mediaPlayer.prepareAsync();
            // True means preparation has started, not that playback has begun; the prepared
            // listener finishes the work.
            return true;

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public void playMusic() {
        LogUtil.i();
        initMusic();
    }

    public void startPlayMusic() {
        LogUtil.i();
        try {
            // If the player is null or not prepared, the exception is caught and logged, and
            // status, events and polling stay as they were.
            mediaPlayer.start();
            mediaPlayer.setLooping(false);
            PlayerStatus.setPlayerStatus(PlayerStatus.PLAYING);
            EventManager.play();
            startUpdateUI();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void updateUI() {
        int currentTime = mediaPlayer.getCurrentPosition();
        PlayerManager.updateCurrentTime(currentTime);
        EventManager.updateLyric(currentTime);
    }

    public static void startUpdateUI() {
        // Removing the runnable first keeps at most one chain queued, so repeated starts do not
        // speed up the polling.
        handler.removeCallbacks(runnable);
        handler.postDelayed(runnable, UPDATE_DELAY_TIMES);
    }

    public static void stopUpdateUI() {
        handler.removeCallbacks(runnable);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);

        LogUtil.i();
        // Removing the task stops the service, and onDestroy then releases the player.
        stopSelf();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.d("stopForeground");
        LogUtil.i();
        // The static player is released and set to null so later null checks see that there is no
        // player; polling is also stopped, because it reads the static player.
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        stopUpdateUI();
        // Passing true also removes the notification.
        stopForeground(true);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        LogUtil.i();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        LogUtil.i("level:" + level);
    }

}
