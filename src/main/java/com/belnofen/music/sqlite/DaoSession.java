/*
 * Holds one DAO per entity for a session: each DaoConfig from DaoMaster's map is cloned, so the
 * identity scope belongs to this session, then a DAO is built on it and registered under its
 * entity class for the generic session methods.
 */
package com.belnofen.music.sqlite;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Holds the DAOs of the schema, in the form greenDAO generates.
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig musicInfoDaoConfig;
    private final DaoConfig playListDaoConfig;

    private final MusicInfoDao musicInfoDao;
    private final PlayListDao playListDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning leaves the master's map untouched, so sessions do not share cached entities; a
        // DAO not registered in DaoMaster makes get return null here.
        musicInfoDaoConfig = daoConfigMap.get(MusicInfoDao.class).clone();
        musicInfoDaoConfig.initIdentityScope(type);

        playListDaoConfig = daoConfigMap.get(PlayListDao.class).clone();
        playListDaoConfig.initIdentityScope(type);

        musicInfoDao = new MusicInfoDao(musicInfoDaoConfig, this);
        playListDao = new PlayListDao(playListDaoConfig, this);

        registerDao(MusicInfo.class, musicInfoDao);
        registerDao(PlayList.class, playListDao);
    }

    public void clear() {
        // Empties both identity caches, so the next load builds new objects from the database
        // rows.
        musicInfoDaoConfig.clearIdentityScope();
        playListDaoConfig.clearIdentityScope();
    }

    public MusicInfoDao getMusicInfoDao() {
        return musicInfoDao;
    }

    public PlayListDao getPlayListDao() {
        return playListDao;
    }
}
