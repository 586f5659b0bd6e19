/*
 * Sends playback commands: most methods first post a state event through EventManager, then start
 * the player service that matches the current song's FileType. YOUTUBE songs go to
 * YoutubePlayerService and every other type goes to MediaPlayerService. Before starting one,
 * startService stops the other if the running-service list shows it. The command travels as an
 * Intent extra, and from Android O on the service is started with startForegroundService. Every
 * method is static and uses the application context, so the class holds no state of its own.
 */
package com.belnofen.music.manager;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.belnofen.music.OneMusicApp;
import com.belnofen.music.object.FileType;
import com.belnofen.music.service.AppConstant.PlayerMsg;
import com.belnofen.music.service.MediaPlayerService;
import com.belnofen.music.service.YoutubePlayerService;
import com.belnofen.music.sqlite.SongDao;
import com.belnofen.music.utils.LogUtil;
import com.belnofen.music_v2.eventbox.EventManager;

/**
 * Routes playback commands to one of two services by the current song's FileType, with a
 * PlayerMsg code in its "MSG" extra: 0 init, 1 play, 2 play or pause, 3 pause, 4 stop, 5 seek.
 */
public class PlayerManager {
    /**
     * 主控音樂播放
     */

    // 播放 or 暫停 (標記狀態)
    static public void playOrPause() {
        LogUtil.d();
        // The event is posted even when there is no current song; in that case no service is
        // started.
        EventManager.playOrPause();
        if (SongDao.getCurrentMusicInfo() != null) {
            startService(PlayerMsg.PLAY_OR_PAUSE, SongDao.getCurrentMusicInfo().getType());
        }
    }

    // 播放 (標記狀態)
    static public void play() {
        LogUtil.d();
        EventManager.play();
        if (SongDao.getCurrentMusicInfo() != null) {
            startService(PlayerMsg.PLAY, SongDao.getCurrentMusicInfo().getType());
        }
    }

    // 歌曲初始化
    static public void init() {
        LogUtil.d();
        // Unlike play, init posts no EventManager event before the service receives INIT.
        if (SongDao.getCurrentMusicInfo() != null) {
            startService(PlayerMsg.INIT, SongDao.getCurrentMusicInfo().getType());
        }
    }

    // 暫停 (標記狀態)
    static public void pause() {
        LogUtil.d();
        EventManager.pause();
        // pause and stop read getCurrentPlayMusicInfo, not getCurrentMusicInfo as play does, so
        // the target service is chosen from that record's type.
        if (SongDao.getCurrentPlayMusicInfo() != null) {
            startService(PlayerMsg.PAUSE, SongDao.getCurrentPlayMusicInfo().getType());
        }
    }

    // 停止 (標記狀態)
    static public void stop() {
        LogUtil.d();
        EventManager.stop();
        if (SongDao.getCurrentPlayMusicInfo() != null) {
            startService(PlayerMsg.STOP, SongDao.getCurrentPlayMusicInfo().getType());
        }
    }

    // 快轉到 (標記狀態)
    static public void seek(int progress) {
        LogUtil.d();
        // seek builds its own Intent instead of calling startService, so it neither stops the
        // other service nor posts playYouTube or playFile; it also sends the progress value under
        // ARG_PROGRESS.
        if (SongDao.getCurrentMusicInfo() != null) {
            if (SongDao.getCurrentMusicInfo().getType() == FileType.YOUTUBE) {
                LogUtil.d("FileType.YOUTUBE");
                Context mContext = OneMusicApp.getApplication();
                Intent mIntent = new Intent();
                mIntent.putExtra(YoutubePlayerService.ARG_MSG, PlayerMsg.SEEK);
                mIntent.putExtra(YoutubePlayerService.ARG_PROGRESS, progress);
                mIntent.setClass(mContext, YoutubePlayerService.class);
                // From API 26 a service started while the app may be in the background must go
                // through startForegroundService, and the service must then call startForeground
                // promptly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    mContext.startForegroundService(mIntent);
                } else {
                    mContext.startService(mIntent);
                }
            } else {
                Context mContext = OneMusicApp.getApplication();
                Intent mIntent = new Intent();
                mIntent.putExtra(MediaPlayerService.ARG_MSG, PlayerMsg.SEEK);
                mIntent.putExtra(MediaPlayerService.ARG_PROGRESS, progress);
                mIntent.setClass(mContext, MediaPlayerService.class);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    mContext.startForegroundService(mIntent);
                } else {
                    mContext.startService(mIntent);
                }
            }
        }
    }

    // 下一首 (標記狀態)
    static public void next() {
        // next, previous and completion only post events; no Intent is sent to a service here.
        LogUtil.d();
        EventManager.next();
    }

    // 上一首 (標記狀態)
    static public void previous() {
        LogUtil.d();
        EventManager.previous();
    }

    // 歌曲播放完畢 (標記狀態)
    static public void completion() {
        LogUtil.d();
        EventManager.completion();
    }

    // 更新播放時間
    static public void updateCurrentTime(int currentTime) {
        EventManager.updateCurrentTime(currentTime);
    }

    // 主控播放狀態
    static private void startService(int msg, int fileType) {
        LogUtil.d("FileType : " + fileType);
        // Example: with fileType YOUTUBE and msg PLAY, a running MediaPlayerService is stopped,
        // playYouTube is posted and YoutubePlayerService receives PLAY.
        if (fileType == FileType.YOUTUBE) {
            LogUtil.d("FileType.YOUTUBE");
            // 關閉 媒體服務
            if (isServiceRunning(MediaPlayerService.class)) {
                stopMediaPlayerService();
            }
            EventManager.playYouTube();
            // 開啟 youtube 服務
            startYoutubePlayerService(msg);
        } else {
            // 關閉 youtube 服務
            if (isServiceRunning(YoutubePlayerService.class)) {
                stopYoutubePlayerService();
            }
            EventManager.playFile();
            // 開啟 媒體服務
            startMediaPlayerService(msg);
        }
    }

    // 變更 Youtube 影片背景 (隱藏/顯示)
    static public void setYoutubeBackground(int visibility) {
        LogUtil.d();
        // Acts only when the current song is YOUTUBE. The Intent carries ARG_VISIBILITY but no
        // ARG_MSG, and it still starts the service if the service is not running.
        if (SongDao.getCurrentMusicInfo() != null && SongDao.getCurrentMusicInfo().getType() == FileType.YOUTUBE) {
            Context mContext = OneMusicApp.getApplication();
            Intent mIntent = new Intent();
            mIntent.putExtra(YoutubePlayerService.ARG_VISIBILITY, visibility);
            mIntent.setClass(mContext, YoutubePlayerService.class);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mContext.startForegroundService(mIntent);
            } else {
                mContext.startService(mIntent);
            }
        }
    }

    /**
     * Youtube 播放服務
     */
    // 停止 Youtube 服務
    static private void stopYoutubePlayerService() {
        LogUtil.d();
        Context mContext = OneMusicApp.getApplication();
        Intent mIntent = new Intent();
        mIntent.setClass(mContext, YoutubePlayerService.class);
        // stopService ends the service however many start requests it has received.
        mContext.stopService(mIntent);
    }

    // 開啟 Youtube 服務 (參數：要執行的動作)
    static public void startYoutubePlayerService(int msg) {
        LogUtil.d();
        Context mContext = OneMusicApp.getApplication();
        Intent mIntent = new Intent();
        mIntent.putExtra(YoutubePlayerService.ARG_MSG, msg);
        mIntent.setClass(mContext, YoutubePlayerService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mContext.startForegroundService(mIntent);
        } else {
            mContext.startService(mIntent);
        }
    }

    /**
     * 媒體播放服務
     */
    // 停止 媒體播放 服務
    static private void stopMediaPlayerService() {
        LogUtil.d();
        Context mContext = OneMusicApp.getApplication();
        Intent mIntent = new Intent();
        mIntent.setClass(mContext, MediaPlayerService.class);
        mContext.stopService(mIntent);
    }

    // 開啟 媒體播放 服務 (參數：要執行的動作)
    static private void startMediaPlayerService(int msg) {
        LogUtil.d();
        Context mContext = OneMusicApp.getApplication();
        Intent mIntent = new Intent();
        mIntent.putExtra(MediaPlayerService.ARG_MSG, msg);
        mIntent.setClass(mContext, MediaPlayerService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mContext.startForegroundService(mIntent);
        } else {
            mContext.startService(mIntent);
        }
    }

    /**
     * 服務狀態查詢
     */
    // 取得服務狀態
    private static boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) OneMusicApp.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null) {
            // Integer.MAX_VALUE puts no cap on the list size; each entry is matched by its fully
            // qualified class name, and a null ActivityManager gives false.
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (serviceClass.getName().equals(service.service.getClassName())) {
                    return true;
                }
            }
        }
        return false;
    }
}
