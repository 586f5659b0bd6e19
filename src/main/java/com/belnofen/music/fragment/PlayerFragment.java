/*
 * Drives the player control panel: play, previous and next buttons, a playback seek bar, a volume
 * bar and a mute button, kept in step with playback through sticky PlayerEvent messages on
 * EventBus. Views are bound in onViewCreated, the fragment is subscribed between onStart and
 * onStop, and onResume replays the last sticky event and then resyncs the volume bar and play
 * icon. User actions go out as PlayerManager calls, while incoming events update icons, time
 * labels and bars; UPDATE_CURRENT_TIME also saves the bar's progress through
 * SharedPreferencesManager. Mute state, the saved volume and the AudioManager are static, so every
 * instance shares them and they outlive any one fragment.
 */
package com.belnofen.music.fragment;

import android.content.ComponentName;
import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.belnofen.music.R;
import com.belnofen.music.SharedPreferencesManager;
import com.belnofen.music.event.PlayerEvent;
import com.belnofen.music.manager.PlayerManager;
import com.belnofen.music.media.MediaDuration;
import com.belnofen.music.receiver.RemoteControlReceiver;
import com.belnofen.music.service.PlayerStatus;
import com.belnofen.music.sqlite.SongDao;
import com.belnofen.music.utils.GoogleAnalyticsLog;
import com.belnofen.music.utils.LogUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PlayerFragment extends Fragment {

    /**
     * False only after checkVolume muted the stream, and in that case volProgress holds the level
     * to restore.
     */
    private static boolean isVolumeON = true;
    /**
     * Assigned in onViewCreated; onResume, the volume listeners and event handling all read it, so
     * they need onViewCreated to have run first.
     */
    public static AudioManager audioManager;
    private static int volProgress;

    /**
     * These views stay null until onViewCreated binds them.
     */
    public TextView tvMaxDuration;
    public TextView tvPlaybackProgress;
    public SeekBar sbPlaybackProgress;
    public SeekBar sbAudioVolume;

    public ImageButton ibPlay;
    private ImageButton ibPrevious;
    private ImageButton ibNext;
    private ImageButton ibVolume;

    /**
     * Set in onViewCreated; INIT handling and saveCurrentPosition read it.
     */
    private AppCompatActivity mActivity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.i();
    }

    @Override
    public void onStart() {
        super.onStart();
        LogUtil.i();
        // Registering a sticky subscriber makes EventBus deliver the latest sticky PlayerEvent
        // right away, so the panel catches up as soon as it starts.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        // EventBus rejects a second register of the same subscriber, so this must stay paired with
        // the register call in onStart.
        EventBus.getDefault().unregister(this);
        super.onStop();
        LogUtil.i();
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtil.i();
    }

    /**
     * Saves the seek bar progress, which is in milliseconds, only when loadState returns true and
     * the bar has been bound.
     */
    private void saveCurrentPosition() {
        if (SharedPreferencesManager.loadState(mActivity) && sbPlaybackProgress != null) {
            int sharedPreferencesPosition = sbPlaybackProgress.getProgress();
            SharedPreferencesManager.setMediaPlayerCurrentPosition(mActivity, sharedPreferencesPosition);
        }
    }

    @Override
    public void onDestroy() {
        // The bar still holds the last progress set by UPDATE_CURRENT_TIME, which
        // saveCurrentPosition persists below.
        super.onDestroy();
        LogUtil.i();
        // 存储当前播放时间
        saveCurrentPosition();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.player_fragment, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mActivity = (AppCompatActivity) getActivity();

        // player
        ibPlay = view.findViewById(R.id.ibPlay);
        ibPrevious = view.findViewById(R.id.ibPrevious);
        ibNext = view.findViewById(R.id.ibNext);

        ibVolume = view.findViewById(R.id.ibVolume);

        tvPlaybackProgress = view.findViewById(R.id.tvPlaybackProgress);
        tvMaxDuration = view.findViewById(R.id.tvMaxDuration);

        sbPlaybackProgress = view.findViewById(R.id.sbPlaybackProgress);
        sbAudioVolume = view.findViewById(R.id.sbAudioVolume);
        // The listener forwards only user changes, so setProgress calls made by event handlers
        // never loop back into a seek.
        sbPlaybackProgress.setOnSeekBarChangeListener(new SeekBarChangeEvent());

        // 设置媒体按键
        audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        // RemoteControlReceiver is named as the component that gets hardware media-button intents.
        ComponentName componentName = new ComponentName(getActivity().getPackageName(), RemoteControlReceiver.class.getName());
        audioManager.registerMediaButtonEventReceiver(componentName);

        // Progress values from this bar go straight to setStreamVolume as STREAM_MUSIC levels.
        sbAudioVolume.setOnSeekBarChangeListener(new AudioVolumeChangeEvent());

        // Listeners are attached only after every button above has been bound.
        setListener();
    }

    @Override
    public void onResume() {
        super.onResume();
        // While unmuted, the bar is synced to the system volume, which volume keys may have
        // changed while the fragment was paused.
        if (isVolumeON) {
            sbAudioVolume.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        } else {
            // 静音时更改音量后，恢复图标
            int progress = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            // Only a nonzero volume ends mute here; at 0 the muted icon, flag and saved
            // volProgress are left unchanged.
            if (progress > 0) {
                ibVolume.setImageResource(R.drawable.ic_volume_up_white_36dp);
                sbAudioVolume.setProgress(progress);
                isVolumeON = true;
            }
        }


        // 更新最后一个事件
        PlayerEvent event = EventBus.getDefault().getStickyEvent(PlayerEvent.class);
        // getStickyEvent returns null until some PlayerEvent has been posted. MUTE and SEEK_TO act
        // rather than show, and registering in onStart has handled the last one already.
        if (event != null && event.getEvent() != PlayerEvent.MUTE && event.getEvent() != PlayerEvent.SEEK_TO) {
            // The replay goes through the same handler; for example an INIT carrying 65000 moves
            // the bar to 65000 and labels it with MediaDuration.formatTime(65000).
            onPlayerEvent(event);
        }


        //设置ibPlay的图标
        if (PlayerStatus.isPlaying()) {
            ibPlay.setImageResource(R.drawable.ic_pause_white_36dp);
        } else {
            ibPlay.setImageResource(R.drawable.ic_play_arrow_white_36dp);
        }
    }

    private void setListener() {
        ibPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GoogleAnalyticsLog.addGALog("ibPlay");
                // The click only calls PlayerManager; the icon is changed only by onPlayerEvent
                // and onResume.
                PlayerManager.playOrPause();
            }
        });

        ibNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GoogleAnalyticsLog.addGALog("ibNext");
                PlayerManager.next();
            }
        });

        ibNext.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // A long press jumps 30 s ahead: at progress 100000 the target is 130000, which is
                // passed on without clamping.
                int position = sbPlaybackProgress.getProgress() + 30000;
                seekTo(position, true);
                // Returning true consumes the long press, so the click listener (next track) does
                // not fire as well.
                return true;
            }
        });

        ibPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GoogleAnalyticsLog.addGALog("ibPrevious");
                PlayerManager.previous();
            }
        });
        ibPrevious.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // A long press jumps 30 s back: progress 20000 gives -10000, which is passed on as
                // it is.
                int position = sbPlaybackProgress.getProgress() - 30000;
                seekTo(position, true);
                return true;
            }
        });

        ibVolume.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GoogleAnalyticsLog.addGALog("ibVolume");
                checkVolume();
            }
        });
    }

    /**
     * Muting saves the current music volume in volProgress and sets the stream to 0, and unmuting
     * restores volProgress. Flags of 0 mean no system volume UI appears, and sbAudioVolume is not
     * moved here.
     */
    public void checkVolume() {
        if (isVolumeON) {
            ibVolume.setImageResource(R.drawable.ic_volume_off_white_36dp);
            volProgress = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
            isVolumeON = false;
        } else {
            ibVolume.setImageResource(R.drawable.ic_volume_up_white_36dp);
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volProgress, 0);
            isVolumeON = true;
        }
    }

    /**
     * Touch start and stop only log. Seeking happens in onProgressChanged, so a drag sends a seek
     * for each user-made progress change.
     */
    private class SeekBarChangeEvent implements SeekBar.OnSeekBarChangeListener {

        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            seekTo(progress, fromUser);
        }

        public void onStartTrackingTouch(SeekBar seekBar) {
            // With no current song there is nothing to seek, so tracking is ignored.
            if (SongDao.getCurrentMusicInfo() == null) {
                return;
            }
            LogUtil.d("pause");
        }

        public void onStopTrackingTouch(SeekBar seekBar) {
            if (SongDao.getCurrentMusicInfo() == null) {
                return;
            }
            LogUtil.d("playOrPause");
        }
    }

    /**
     * Drag, long press and SEEK_TO all pass through here. Nothing is sent without a current song,
     * and only user-originated values reach PlayerManager.seek.
     */
    private void seekTo(int progress, boolean fromUser) {
        if (SongDao.getCurrentMusicInfo() == null) {
            return;
        }
        if (fromUser) {
            PlayerManager.seek(progress);
        }
    }

    /**
     * fromUser is not checked, so programmatic setProgress calls from onResume and VOLUME_UP or
     * VOLUME_DOWN also write the stream volume and end mute.
     */
    private class AudioVolumeChangeEvent implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Moving the bar while muted ends mute by restoring the icon and the flag, but
            // volProgress is not applied; the bar's own value is used instead.
            if (!isVolumeON) {
                ibVolume.setImageResource(R.drawable.ic_volume_up_white_36dp);
                isVolumeON = true;
            }
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }

    // 实现Event事件处理回调
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onPlayerEvent(PlayerEvent event) {
        // Runs on the main thread, as the view updates require. Because it is sticky, it also
        // receives the latest PlayerEvent each time the fragment registers.
        switch (event.getEvent()) {
            case PlayerEvent.INIT:
                // Without a time (-1) the label shows init_duration and the bar keeps its
                // progress; with a time such as 65000 the bar is set to it and the label uses
                // formatTime.
                String currentDuration = mActivity.getString(R.string.init_duration);
                if (event.getCurrentTimeMillis() != -1) {
                    currentDuration = MediaDuration.formatTime(event.getCurrentTimeMillis());
                    sbPlaybackProgress.setProgress(event.getCurrentTimeMillis());
                }
                tvPlaybackProgress.setText(currentDuration);
                sbPlaybackProgress.setMax(event.getSongLength());
                // This assumes SongDao has a current song whenever INIT arrives.
                tvMaxDuration.setText(SongDao.getCurrentMusicInfo().getLen());
                break;
            case PlayerEvent.PLAY:
                LogUtil.d("PLAY");
                ibPlay.setImageResource(R.drawable.ic_pause_white_36dp);
                break;
            case PlayerEvent.PAUSE:
                LogUtil.d("PAUSE");
                ibPlay.setImageResource(R.drawable.ic_play_arrow_white_36dp);
                break;
            case PlayerEvent.STOP:
            // STOP and COMPLETION share one reset: the play icon, the bar at 0, the initial time
            // text and the song's length label, which again needs a current song.
            case PlayerEvent.COMPLETION:
                LogUtil.d("STOP");
                ibPlay.setImageResource(R.drawable.ic_play_arrow_white_36dp);
                sbPlaybackProgress.setProgress(0);
                tvPlaybackProgress.setText(R.string.init_duration);
                tvMaxDuration.setText(SongDao.getCurrentMusicInfo().getLen());
                break;
            case PlayerEvent.PLAY_OR_PAUSE:
                LogUtil.d("PLAY_OR_PAUSE");
                // Shows the icon opposite to PlayerStatus.isPlaying at the moment the event is
                // handled.
                if (PlayerStatus.isPlaying()) {
                    ibPlay.setImageResource(R.drawable.ic_play_arrow_white_36dp);
                } else {
                    ibPlay.setImageResource(R.drawable.ic_pause_white_36dp);
                }
                break;
            case PlayerEvent.SEEK_TO:
                int currentTimeMillis = event.getCurrentTimeMillis();
                // A posted SEEK_TO is treated as a user seek, so it reaches PlayerManager.seek
                // whenever a song is current.
                seekTo(currentTimeMillis, true);
                break;
            case PlayerEvent.UPDATE_CURRENT_TIME:
                int currentTimeMillis1 = event.getCurrentTimeMillis();
                // The bar and the label take the same millisecond value, with the label built by
                // getMp3Time rather than formatTime. Each update also persists the progress.
                sbPlaybackProgress.setProgress(currentTimeMillis1);
                String durationStr = MediaDuration.getMp3Time(currentTimeMillis1);
                tvPlaybackProgress.setText(durationStr);

                // 保存当前位置
                saveCurrentPosition();
                break;
            case PlayerEvent.VOLUME_DOWN:
                // VOLUME_DOWN and VOLUME_UP only mirror the system volume into the bar, but that
                // setProgress fires AudioVolumeChangeEvent, which writes the same level back and
                // clears mute.
                sbAudioVolume.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
                break;
            case PlayerEvent.VOLUME_UP:
                sbAudioVolume.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
                break;
            case PlayerEvent.MUTE:
                // Each MUTE flips the state through checkVolume, so two MUTE events cancel out.
                checkVolume();
                break;
            default:
                break;
        }
    }
}
