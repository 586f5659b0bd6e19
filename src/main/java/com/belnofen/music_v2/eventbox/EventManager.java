/*
 * Static helpers that turn player, music-list, UI and lyric requests into event objects and
 * publish them on the default EventBus. Each call builds a new event, sets an int code and any
 * payload, and posts it; no state is shared between calls. All except addMusic and
 * bottomNavigationEvent post sticky, so the bus keeps the latest event of each class and hands it
 * to a sticky subscriber as that subscriber registers. Call order matters only because each sticky
 * post replaces the last one of the same class.
 */
package com.belnofen.music_v2.eventbox;

import com.belnofen.music.event.MusicListEvent;
import com.belnofen.music.event.PlayerEvent;
import com.belnofen.music.sqlite.MusicInfo;
import com.belnofen.music.utils.LogUtil;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

public class EventManager {
    public static void play() {
        PlayerEvent playerEvent = new PlayerEvent();
        // LyricFragment reacts only to UPDATE_LYRIC (updateLyric), so every code must stay
        // distinct.
        playerEvent.setEvent(PlayerEvent.PLAY);
        // Sticky events are stored per class, not per code: a later updateCurrentTime(1500)
        // replaces this PLAY, and a subscriber that registers afterwards receives only that latest
        // PlayerEvent.
        EventBus.getDefault().postSticky(playerEvent);
    }

    public static void pause() {
        PlayerEvent playerEvent = new PlayerEvent();
        playerEvent.setEvent(PlayerEvent.PAUSE);
        EventBus.getDefault().postSticky(playerEvent);
    }

    public static void stop() {
        PlayerEvent playerEvent = new PlayerEvent();
        playerEvent.setEvent(PlayerEvent.STOP);
        EventBus.getDefault().postSticky(playerEvent);
    }

    public static void playOrPause() {
        PlayerEvent playerEvent = new PlayerEvent();
        playerEvent.setEvent(PlayerEvent.PLAY_OR_PAUSE);
        EventBus.getDefault().postSticky(playerEvent);
    }

    public static void next() {
        LogUtil.d();
        PlayerEvent playerEvent = new PlayerEvent();
        playerEvent.setEvent(PlayerEvent.NEXT);
        EventBus.getDefault().postSticky(playerEvent);
    }

    public static void previous() {
        LogUtil.d();
        PlayerEvent playerEvent = new PlayerEvent();
        playerEvent.setEvent(PlayerEvent.PREVIOUS);
        EventBus.getDefault().postSticky(playerEvent);
    }

    public static void completion() {
        LogUtil.d();
        PlayerEvent playerEvent = new PlayerEvent();
        playerEvent.setEvent(PlayerEvent.COMPLETION);
        EventBus.getDefault().postSticky(playerEvent);
    }

    public static void volumeDown() {
        LogUtil.d();
        PlayerEvent playerEvent = new PlayerEvent();
        playerEvent.setEvent(PlayerEvent.VOLUME_DOWN);
        EventBus.getDefault().postSticky(playerEvent);
    }

    public static void volumeUp() {
        LogUtil.d();
        PlayerEvent playerEvent = new PlayerEvent();
        playerEvent.setEvent(PlayerEvent.VOLUME_UP);
        EventBus.getDefault().postSticky(playerEvent);
    }

    public static void mute() {
        LogUtil.d();
        PlayerEvent playerEvent = new PlayerEvent();
        playerEvent.setEvent(PlayerEvent.MUTE);
        EventBus.getDefault().postSticky(playerEvent);
    }

    public static void updateCurrentTime(int currentTimeMillis) {
        PlayerEvent playerEvent = new PlayerEvent();
        playerEvent.setEvent(PlayerEvent.UPDATE_CURRENT_TIME);
        // Each such update becomes the sticky PlayerEvent, so a late subscriber may see only a
        // time update and not an earlier PLAY or PAUSE.
        playerEvent.setCurrentTimeMillis(currentTimeMillis);
        EventBus.getDefault().postSticky(playerEvent);
    }

    public static void updateLyric(int currentTimeMillis) {
        PlayerEvent playerEvent = new PlayerEvent();
        playerEvent.setEvent(PlayerEvent.UPDATE_LYRIC);
        // LyricFragment maps this time to a line index and forwards it to FloatService; a sticky
        // copy reaches it when it registers.
        playerEvent.setCurrentTimeMillis(currentTimeMillis);
        EventBus.getDefault().postSticky(playerEvent);
    }

    public static void initPlayer(int currentTimeMillis, int songLength) {
        PlayerEvent playerEvent = new PlayerEvent();
        playerEvent.setEvent(PlayerEvent.INIT);
        // INIT carries both the starting position and the song length, the only event here with
        // two numbers.
        playerEvent.setCurrentTimeMillis(currentTimeMillis);
        playerEvent.setSongLength(songLength);
        EventBus.getDefault().postSticky(playerEvent);
    }

    public static void seekTo(int currentTimeMillis) {
        PlayerEvent playerEvent = new PlayerEvent();
        playerEvent.setEvent(PlayerEvent.SEEK_TO);
        playerEvent.setCurrentTimeMillis(currentTimeMillis);
        EventBus.getDefault().postSticky(playerEvent);
    }

    public static void updateMusicList() {
        MusicListEvent musicListEvent = new MusicListEvent();
        musicListEvent.setEvent(MusicListEvent.UPDATE);
        EventBus.getDefault().postSticky(musicListEvent);
    }

    public static void insertMusic(String filePath) {
        MusicListEvent musicListEvent = new MusicListEvent();
        musicListEvent.setEvent(MusicListEvent.INSERT);
        // Both insertMusic overloads use INSERT and differ only in which payload they set, a path
        // here and a MusicInfo below; the other is left unset.
        musicListEvent.setPath(filePath);
        EventBus.getDefault().postSticky(musicListEvent);
    }

    public static void insertMusic(MusicInfo musicInfo) {
        MusicListEvent musicListEvent = new MusicListEvent();
        musicListEvent.setEvent(MusicListEvent.INSERT);
        musicListEvent.setMusicInfo(musicInfo);
        EventBus.getDefault().postSticky(musicListEvent);
    }

    public static void addMusic(MusicInfo musicInfo) {
        MusicListEvent musicListEvent = new MusicListEvent();
        musicListEvent.setEvent(MusicListEvent.ADD);
        musicListEvent.setMusicInfo(musicInfo);
        // Plain post, not sticky: only subscribers registered at this moment receive it, and
        // nothing is kept for one that registers later.
        EventBus.getDefault().post(musicListEvent);
    }

    public static void closeDrawers() {
        UIEvent uiEvent = new UIEvent();
        uiEvent.setEvent(UIEvent.CLOSE_DRAWER);
        // UIEvent codes carry no payload, so each of these UI helpers differs only in the code it
        // sets.
        EventBus.getDefault().postSticky(uiEvent);
    }

    public static void playFile() {
        UIEvent uiEvent = new UIEvent();
        uiEvent.setEvent(UIEvent.FILE);
        EventBus.getDefault().postSticky(uiEvent);
    }

    public static void playYouTube() {
        UIEvent uiEvent = new UIEvent();
        uiEvent.setEvent(UIEvent.YOUTUBE);
        EventBus.getDefault().postSticky(uiEvent);
    }

    public static void fullScreenYouTube() {
        UIEvent uiEvent = new UIEvent();
        uiEvent.setEvent(UIEvent.YOUTUBE_FULL_SCREEN);
        EventBus.getDefault().postSticky(uiEvent);
    }

    public static void unFullScreenYouTube() {
        UIEvent uiEvent = new UIEvent();
        uiEvent.setEvent(UIEvent.YOUTUBE_UN_FULL_SCREEN);
        EventBus.getDefault().postSticky(uiEvent);
    }

    public static void setLyricFile(File file) {
        LyricEvent lyricEvent = new LyricEvent();
        lyricEvent.setEvent(LyricEvent.SET_FILE);
        // A null file is passed on as is; LyricFragment then shows its no-lyric placeholder and
        // clears its stored path.
        lyricEvent.setLyricFile(file);
        EventBus.getDefault().postSticky(lyricEvent);
    }

    public static void setLyricLoading() {
        LyricEvent lyricEvent = new LyricEvent();
        // LyricFragment answers by showing its progress layout and hiding the list until the next
        // SET_FILE arrives.
        lyricEvent.setEvent(LyricEvent.LOADING);
        EventBus.getDefault().postSticky(lyricEvent);
    }

    /**
     * Non-sticky, so an OverviewFragment created afterwards never sees this event. Pass one of the
     * BottomNavigationEvent constants; other values are ignored by its handler.
     */
    public static void bottomNavigationEvent(int type) {
        BottomNavigationEvent navigationEvent = new BottomNavigationEvent();
        navigationEvent.setEvent(type);
        EventBus.getDefault().post(navigationEvent);
    }
}
