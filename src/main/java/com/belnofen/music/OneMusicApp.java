/*
 * Application subclass that sets up process-wide services at startup and exposes them through
 * static getters: the application and its context, a greenDAO session over an encrypted database,
 * and analytics trackers cached by name. It keeps a static list of activities so killAll can
 * finish them. It also logs lifecycle callbacks. The static getters return null until onCreate has
 * run.
 */
package com.belnofen.music;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import androidx.multidex.MultiDex;

import com.blankj.utilcode.util.Utils;
import com.chad.library.adapter.base.module.LoadMoreModuleConfig;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.belnofen.music.sqlite.DaoMaster;
import com.belnofen.music.sqlite.DaoSession;
import com.belnofen.music.utils.LanguageUtil;
import com.belnofen.music.utils.LogUtil;
import com.belnofen.music.view.CustomLoadMoreView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.greendao.database.Database;

public class OneMusicApp extends Application {
    private static final String PROPERTY_ID = "UA-PROPERTY-ID-PLACEHOLDER";
    private static Context mContext;
    private static DaoSession daoSession;
    /**
     * addActivity appends to this list. killAll finishes the activities but leaves them in the
     * list.
     */
    private static List<Activity> activityList = new ArrayList<>();
    private static Application application;
    /**
     * Filled lazily by getTracker, with one Tracker per TrackerName.
     */
    HashMap<TrackerName, Tracker> mTrackers = new HashMap<>();

    public static Context getContext() {
        return mContext;
    }

    public static Application getApplication() {
        return application;
    }

    /**
     * Synchronized, so two threads asking for the same name cannot both create and store a
     * tracker. APP_TRACKER is built from the property id, GLOBAL_TRACKER from the global_tracker
     * XML, and ECOMMERCE_TRACKER from the ecommerce_tracker XML.
     */
    synchronized Tracker getTracker(TrackerName trackerId) {
        if (!mTrackers.containsKey(trackerId)) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            Tracker tracker;
            if (trackerId == TrackerName.APP_TRACKER)
                tracker = analytics.newTracker(PROPERTY_ID);
            else if (trackerId == TrackerName.GLOBAL_TRACKER)
                tracker = analytics.newTracker(R.xml.global_tracker);
            else
                tracker = analytics.newTracker(R.xml.ecommerce_tracker);
            mTrackers.put(trackerId, tracker);
        }
        return mTrackers.get(trackerId);
    }

    public static void sendTracker(Application application, String trackerName) {
        // The Application passed in must be this class, or the cast throws ClassCastException.
        // Each call sends one screen view named trackerName.
        Tracker tracker = ((OneMusicApp) application).getTracker(TrackerName.APP_TRACKER);
        tracker.setScreenName(trackerName);
        tracker.send(new HitBuilders.AppViewBuilder().build());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        MobileAds.initialize(this, "ADMOB_APP_ID_PLACEHOLDER");
        application = this;
        mContext = getApplicationContext();
        LogUtil.i();

        // use encryption key
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(this, "music-db-encrypted");
        // The helper opens or creates the database file and unlocks it with the given password.
        // greenDAO's DevOpenHelper drops and recreates all tables when the schema version rises,
        // so stored rows are lost on upgrade.
        Database db = helper.getEncryptedWritableDb("DB_PASSWORD_PLACEHOLDER");
        daoSession = new DaoMaster(db).newSession();

        Utils.init(this);

        // Change default loadmore view
        LoadMoreModuleConfig.setDefLoadMoreView(new CustomLoadMoreView());

        LanguageUtil.initLanguage(this);
    }

    public static DaoSession getDaoSession() {
        return daoSession;
    }

    @Override
    public void onTerminate() {
        LogUtil.i();
        super.onTerminate();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        LogUtil.i();
        super.onConfigurationChanged(newConfig);
    }

    public static void addActivity(Activity activity) {
        activityList.add(activity);
    }

    public static void killAll() {
        LogUtil.i();
        // The size is read once before the loop, and null slots are skipped.
        for (int i = 0, size = activityList.size(); i < size; i++) {
            if (null != activityList.get(i)) {
                activityList.get(i).finish();
            }
        }
    }

    @Override
    public void onLowMemory() {
        LogUtil.i();
        super.onLowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // level is the ComponentCallbacks2 trim level, logged with its call site.
        LogUtil.i("level:" + level);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs right after the base context is attached and before onCreate, so classes in
        // secondary dex files can load during startup.
        MultiDex.install(this);
    }

    private enum TrackerName {
        APP_TRACKER, GLOBAL_TRACKER, ECOMMERCE_TRACKER,
    }
}
