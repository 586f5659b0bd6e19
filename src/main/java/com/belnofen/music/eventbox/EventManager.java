/*
 * Wraps every event post in one static call, so callers never build event objects or touch the bus
 * themselves. Each method makes a new PlayerEvent, MusicListEvent, LyricEvent, UIEvent or
 * BottomNavigationEvent, fills in its code and any payload, and posts it on the default EventBus.
 * Most posts are sticky: the bus keeps only the latest event of each class and hands it to
 * subscribers that register later. So the most recent PlayerEvent, of whatever kind, replaces the
 * one before it. bottomNavigationEvent and addMusic use plain post and reach only subscribers
 * registered at that moment.
 */
package com.belnofen.music.eventbox;

import com.belnofen.music.sqlite.MusicInfo;

import com.belnofen.core.util.LogUtil;
import com.belnofen.music.event.MusicListEvent;
import com.belnofen.music.event.PlayerEvent;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

/**
 * Event wrap class
 */
public class EventManager {

    /**
     * Position and length travel in one INIT event, so a subscriber can set its range and its
     * position together; being sticky, a view created afterwards still receives it.
     */
    public static void initPlayer(int currentTimeMillis, int songLength) {
        PlayerEvent playerEvent = new PlayerEvent();
        playerEvent.setEvent(PlayerEvent.INIT);
        playerEvent.setCurrentTimeMillis(currentTimeMillis);
        playerEvent.setSongLength(songLength);
        EventBus.getDefault().postSticky(playerEvent);
    }

    /**
     * MusicListEvent codes used here: 0 refresh, 1 insert, 3 add. Subscribers must switch on the
     * same codes.
     */
    public static void updateMusicList() {
        MusicListEvent musicListEvent = new MusicListEvent();
        musicListEvent.setEvent(MusicListEvent.UPDATE);
        EventBus.getDefault().postSticky(musicListEvent);
    }

    /**
     * Like every PlayerEvent here, this is held sticky only until the next PlayerEvent post, so a
     * later updateCurrentTime hides this STOP from late subscribers.
     */
    public static void stop() {
        PlayerEvent controllerEvent = new PlayerEvent();
        controllerEvent.setEvent(PlayerEvent.STOP);
        EventBus.getDefault().postSticky(controllerEvent);
    }

    public static void pause() {
        PlayerEvent controllerEvent = new PlayerEvent();
        controllerEvent.setEvent(PlayerEvent.PAUSE);
        EventBus.getDefault().postSticky(controllerEvent);
    }

    public static void play() {
        PlayerEvent controllerEvent = new PlayerEvent();
        controllerEvent.setEvent(PlayerEvent.PLAY);
        EventBus.getDefault().postSticky(controllerEvent);
    }

    public static void playOrPause() {
        PlayerEvent controllerEvent = new PlayerEvent();
        controllerEvent.setEvent(PlayerEvent.PLAY_OR_PAUSE);
        EventBus.getDefault().postSticky(controllerEvent);
    }

    public static void next() {
        LogUtil.d();
        PlayerEvent controllerEvent = new PlayerEvent();
        controllerEvent.setEvent(PlayerEvent.NEXT);
        EventBus.getDefault().postSticky(controllerEvent);
    }

    public static void previous() {
        LogUtil.d();
        PlayerEvent controllerEvent = new PlayerEvent();
        controllerEvent.setEvent(PlayerEvent.PREVIOUS);
        EventBus.getDefault().postSticky(controllerEvent);
    }

    public static void completion() {
        LogUtil.d();
        PlayerEvent controllerEvent = new PlayerEvent();
        controllerEvent.setEvent(PlayerEvent.COMPLETION);
        EventBus.getDefault().postSticky(controllerEvent);
    }

    /**
     * The target position goes in the same currentTimeMillis field that initPlayer,
     * updateCurrentTime and updateLyric fill.
     */
    public static void seekTo(int currentTimeMillis) {
        PlayerEvent playerEvent = new PlayerEvent();
        playerEvent.setEvent(PlayerEvent.SEEK_TO);
        playerEvent.setCurrentTimeMillis(currentTimeMillis);
        EventBus.getDefault().postSticky(playerEvent);
    }

    /**
     * BottomNavigationEvent post, update bottom navigation selected.
     */
    public static void bottomNavigationEvent(int event) {
        // Uses plain post, not postSticky, so a subscriber that registers later never sees the
        // selection change.
        BottomNavigationEvent bottomNavigationEvent = new BottomNavigationEvent();
        bottomNavigationEvent.setEvent(event);
        EventBus.getDefault().post(bottomNavigationEvent);
    }

    /**
     * If this is posted often, the sticky PlayerEvent slot will most likely hold a time update
     * rather than the last control command.
     */
    public static void updateCurrentTime(int currentTimeMillis) {
        PlayerEvent playerEvent = new PlayerEvent();
        playerEvent.setEvent(PlayerEvent.UPDATE_CURRENT_TIME);
        playerEvent.setCurrentTimeMillis(currentTimeMillis);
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

    /**
     * Shares the PlayerEvent class with the playback controls, so it also displaces them from the
     * sticky slot.
     */
    public static void updateLyric(int currentTimeMillis) {
        PlayerEvent playerEvent = new PlayerEvent();
        playerEvent.setEvent(PlayerEvent.UPDATE_LYRIC);
        playerEvent.setCurrentTimeMillis(currentTimeMillis);
        EventBus.getDefault().postSticky(playerEvent);
    }

    public static void setLyricLoading() {
        // LOADING and SET_FILE share the sticky LyricEvent slot, so whichever was posted last is
        // what a new subscriber gets.
        LyricEvent lyricEvent = new LyricEvent();
        lyricEvent.setEvent(LyricEvent.LOADING);
        EventBus.getDefault().postSticky(lyricEvent);
    }

    /**
     * The file is passed on as given and is not checked here.
     */
    public static void setLyricFile(File file) {
        LyricEvent lyricEvent = new LyricEvent();
        lyricEvent.setEvent(LyricEvent.SET_FILE);
        lyricEvent.setLyricFile(file);
        EventBus.getDefault().postSticky(lyricEvent);
    }

    public static void playYouTube() {
        // The UIEvent calls below share one sticky slot, so for example a later closeDrawers
        // replaces this YOUTUBE event for new subscribers.
        UIEvent uiEvent = new UIEvent();
        uiEvent.setEvent(UIEvent.YOUTUBE);
        EventBus.getDefault().postSticky(uiEvent);
    }

    public static void playFile() {
        UIEvent uiEvent = new UIEvent();
        uiEvent.setEvent(UIEvent.FILE);
        EventBus.getDefault().postSticky(uiEvent);
    }

    public static void closeDrawers() {
        UIEvent uiEvent = new UIEvent();
        uiEvent.setEvent(UIEvent.CLOSE_DRAWER);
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

    /**
     * Only the path is set; the MusicInfo overload below sets only the music info, so subscribers
     * to INSERT must check which of the two is filled.
     */
    public static void insertMusic(String path) {
        MusicListEvent musicListEvent = new MusicListEvent();
        musicListEvent.setEvent(MusicListEvent.INSERT);
        musicListEvent.setPath(path);
        EventBus.getDefault().postSticky(musicListEvent);
    }

    public static void insertMusic(MusicInfo songInfo) {
        MusicListEvent musicListEvent = new MusicListEvent();
        musicListEvent.setEvent(MusicListEvent.INSERT);
        musicListEvent.setMusicInfo(songInfo);
        EventBus.getDefault().postSticky(musicListEvent);
    }

    /**
     * Unlike both insertMusic calls, this one is not sticky and is lost if no subscriber is
     * registered yet.
     */
    public static void addMusic(MusicInfo musicInfo) {
        MusicListEvent musicListEvent = new MusicListEvent();
        musicListEvent.setEvent(MusicListEvent.ADD);
        musicListEvent.setMusicInfo(musicInfo);
        EventBus.getDefault().post(musicListEvent);
    }

}
