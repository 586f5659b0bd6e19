/*
 * Reads and updates song and playlist rows through the app's shared database session, and keeps
 * the song now playing in a static field. The current playlist is the one whose IsSelected flag is
 * true. Its table name filters the song list, so most lookups here first call
 * getCurrentDBPlayListTableName. The current song comes from the static field when it is set, and
 * otherwise from the selected rows of the current playlist; selectSong writes both. Position
 * lookups compare that song against a fresh query of the current list.
 */
package com.belnofen.music.sqlite;

import com.belnofen.music.OneMusicApp;
import com.belnofen.music.utils.LogUtil;

import java.util.List;

public class SongDao {

    /**
     * Set by setCurrentMusicInfo and selectSong; while it is null, getCurrentMusicInfo falls back
     * to the database.
     */
    private static MusicInfo mMusicInfo;
    private static List<MusicInfo> mMusicInfoList;

    /**
     * Matches any song whose name contains key, since key is wrapped in % wildcards; an empty key
     * matches every song.
     */
    public static List<MusicInfo> query(String key) {
        return OneMusicApp.getDaoSession().getMusicInfoDao().queryBuilder()
                .where(MusicInfoDao.Properties.Name.like("%" + key + "%"))
                .list();
    }

    /**
     * If several playlists are flagged selected, the first one returned wins. With none, the empty
     * string comes back, so lookups by table name then match only songs stored with an empty table
     * name.
     */
    public static String getCurrentDBPlayListTableName() {
        List<PlayList> list = OneMusicApp.getDaoSession().getPlayListDao().queryBuilder()
                .where(PlayListDao.Properties.IsSelected.eq(true))
                .list();
        if (list.size() > 0) {
            LogUtil.d("Name:" + list.get(0).getName());
            LogUtil.d("TableName:" + list.get(0).getTableName());
            return list.get(0).getTableName();
        } else {
            return "";
        }
    }

    /**
     * Unflags every selected song across all playlists, with one update per row.
     */
    public static void clearSelectedSongs() {
        MusicInfoDao mMusicInfoDao = OneMusicApp.getDaoSession().getMusicInfoDao();

        List<MusicInfo> selectedSongs = getSelectedSongs();
        if (selectedSongs != null) {
            for (int i = 0; i < selectedSongs.size(); i++) {
                MusicInfo musicInfo = selectedSongs.get(i);
                musicInfo.setIsSelected(false);
                mMusicInfoDao.update(musicInfo);
            }
        }
    }


    /**
     * pos indexes the current playlist's song list as freshly queried, and a pos outside it
     * throws. Only this song is flagged here; songs flagged earlier stay flagged until
     * clearSelectedSongs runs.
     */
    public static void selectSong(int pos) {
        MusicInfoDao mMusicInfoDao = OneMusicApp.getDaoSession().getMusicInfoDao();
        MusicInfo mMusicInfo = getCurrentDBSongList().get(pos);
        mMusicInfo.setIsSelected(true);
        mMusicInfoDao.update(mMusicInfo);
        setCurrentMusicInfo(mMusicInfo);
    }

    public static List<MusicInfo> getCurrentDBSongList() {
        MusicInfoDao mMusicInfoDao = OneMusicApp.getDaoSession().getMusicInfoDao();
        List<MusicInfo> list = mMusicInfoDao.queryBuilder()
                .where(MusicInfoDao.Properties.TableName.eq(getCurrentDBPlayListTableName()))
                .list();
        LogUtil.d("size:" + list.size());
        return list;
    }

    /**
     * Removes every song row stored under tableName in one transaction; the second logged count
     * shows how many are left.
     */
    public static void deleteCurrentDBSongList(String tableName) {
        MusicInfoDao mMusicInfoDao = OneMusicApp.getDaoSession().getMusicInfoDao();
        List<MusicInfo> list = mMusicInfoDao.queryBuilder()
                .where(MusicInfoDao.Properties.TableName.eq(tableName))
                .list();
        LogUtil.d("size:" + list.size());
        mMusicInfoDao.deleteInTx(list);
        LogUtil.d("size:" + mMusicInfoDao.queryBuilder()
                .where(MusicInfoDao.Properties.TableName.eq(tableName))
                .list().size());
    }

    /**
     * With several selected songs in the current playlist, the last one in query order is taken;
     * with none, the result is null.
     */
    private static MusicInfo getCurrentDBSong() {
        MusicInfoDao mMusicInfoDao = OneMusicApp.getDaoSession().getMusicInfoDao();
        List<MusicInfo> list = mMusicInfoDao.queryBuilder()
                .where(MusicInfoDao.Properties.TableName.eq(getCurrentDBPlayListTableName()))
                .where(MusicInfoDao.Properties.IsSelected.eq(true))
                .list();
        if (list.size() > 0) {
            return list.get(list.size() - 1);
        } else {
            return null;
        }
    }

    /**
     * Gives 0 when no current song is known and -1 when the current song is not in the current
     * list, as indexOf does; the match relies on MusicInfo equality.
     */
    public static int getCurrentSongPos() {
        List<MusicInfo> musicList = getCurrentDBSongList();
        MusicInfo musicInfo = getCurrentMusicInfo();

        int index = 0;
        if (musicInfo != null && musicList != null) {
            index = musicList.indexOf(musicInfo);
            LogUtil.d("index : " + index);
        }
        return index;
    }

    private static List<MusicInfo> getSelectedSongs() {
        MusicInfoDao mMusicInfoDao = OneMusicApp.getDaoSession().getMusicInfoDao();
        List<MusicInfo> list = mMusicInfoDao.queryBuilder()
                .where(MusicInfoDao.Properties.IsSelected.eq(true))
                .list();
        LogUtil.d("size:" + list.size());
        return list;
    }

    public static void setCurrentMusicInfo(MusicInfo musicInfo) {
        mMusicInfo = musicInfo;
    }

    public static MusicInfo getCurrentMusicInfo() {
        return mMusicInfo == null ? getCurrentDBSong() : mMusicInfo;
    }

    /**
     * Unlike getCurrentMusicInfo, this gives null until a song has been set, with no database
     * fallback.
     */
    public static MusicInfo getCurrentPlayMusicInfo() {
        return mMusicInfo;
    }

    public static void setCurrentMusicInfoList(List<MusicInfo> list) {
        mMusicInfoList = list;
    }
}
