/*
 * Shows a settings window, loads the saved lyric and playback options into its controls, and
 * writes each change back through SharedPreferencesManager while keeping the public static fields
 * below in step. init runs before setListener so that setting the first checked states does not
 * fire the listeners. If it did, they would log analytics events, rewrite preferences and show or
 * hide the floating lyric. The activity also listens on the default EventBus for lyric events and
 * keeps the latest lyric file path, which the floating-lyric toggle passes on.
 */
package com.belnofen.music.activity;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.belnofen.music.App;
import com.belnofen.music.OneMusicApp;
import com.belnofen.music.R;
import com.belnofen.music.SharedPreferencesManager;
import com.belnofen.music.utils.FileIO;
import com.belnofen.music.utils.GoogleAnalyticsLog;
import com.belnofen.music.utils.IntentUtil;
import com.belnofen.music.utils.LogUtil;
import com.belnofen.music_v2.eventbox.LyricEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SettingsActivity extends BaseActivity {
    private CheckBox cbFloatLyric, cbSearchOnlineLyric;
    private LinearLayout lltClearCache;
    private RadioGroup radioGroup;
    public CheckBox cbRecordPbPg;
    /**
     * Static, so the lyric type and the flags below are shared across the process rather than held
     * per screen instance. LYRIC_TYPE is set from preferences in init and from the radio group,
     * which assigns only the three LYRIC_ constants.
     */
    public static int LYRIC_TYPE;
    public static final int LYRIC_DEFAULT = 0;
    public static final int LYRIC_TRADITIONAL = 1;
    public static final int LYRIC_SIMPLIFIED = 2;
    public static boolean isShowLyric = true;
    public static boolean isShowPlayer = true;
    public static boolean isSearchOnlineLyric = true;
    public static boolean isShowMusicList = true;
    public static boolean isFloatLyric = true;
    public static boolean isRecord = true;
    /**
     * Absolute path of the lyric file from the latest SET_FILE event. It stays null until such an
     * event arrives after registration, and null is then what the floating-lyric toggle passes on.
     */
    private String mLyricFilePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        OneMusicApp.addActivity(this);

        setContentView(R.layout.activity_settings);
        radioGroup = findViewById(R.id.radioGroup);
        cbSearchOnlineLyric = findViewById(R.id.cbSearchOnlineLyric);
        cbFloatLyric = findViewById(R.id.cbFloatLyric);
        cbRecordPbPg = findViewById(R.id.cbRecordPbPg);
        lltClearCache = findViewById(R.id.lltClearCache);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int width = dm.widthPixels;
        // The window width is 90% of the screen width in integer math, e.g. a 1080 px screen gives
        // 1080 * 9 / 10 = 972 px, and the height wraps the content.
        getWindow().setLayout(width * 9 / 10, ViewGroup.LayoutParams.WRAP_CONTENT);

        init();
        setListener();
        // Registered last, once the views and listeners exist; onDestroy unregisters so the bus
        // keeps no reference to a destroyed activity and stops delivering events to it.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void init() {
        LYRIC_TYPE = SharedPreferencesManager.getLyricType(this);
        SharedPreferencesManager.getSearchOnlineLyric(this);
        SharedPreferencesManager.getFloatLyric(this);
        isRecord = SharedPreferencesManager.loadState(this);
        // A stored value other than the three constants leaves no radio button checked.
        switch (LYRIC_TYPE) {
            case LYRIC_DEFAULT:
                radioGroup.check(R.id.radioDefault);
                break;
            case LYRIC_TRADITIONAL:
                radioGroup.check(R.id.radioTraditional);
                break;
            case LYRIC_SIMPLIFIED:
                radioGroup.check(R.id.radioSimplified);
                break;
        }

        // The boxes show whatever the static fields hold at this point, since these calls read the
        // fields rather than the return values above.
        cbSearchOnlineLyric.setChecked(isSearchOnlineLyric);
        cbFloatLyric.setChecked(isFloatLyric);
        cbRecordPbPg.setChecked(isRecord);
    }

    private void setListener() {
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.radioDefault:
                        GoogleAnalyticsLog.addGALog("預設");
                        LYRIC_TYPE = LYRIC_DEFAULT;
                        break;
                    case R.id.radioSimplified:
                        GoogleAnalyticsLog.addGALog("繁體->簡體");
                        LYRIC_TYPE = LYRIC_SIMPLIFIED;
                        break;
                    case R.id.radioTraditional:
                        GoogleAnalyticsLog.addGALog("簡體->繁體");
                        LYRIC_TYPE = LYRIC_TRADITIONAL;
                        break;
                }
                // The type is saved after every change. A checked id that matches no case saves
                // LYRIC_TYPE unchanged.
                SharedPreferencesManager.setLyricType(SettingsActivity.this, LYRIC_TYPE);
            }
        });
        cbSearchOnlineLyric.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                GoogleAnalyticsLog.addGALog("是否搜尋線上歌詞[" + isChecked + "]");
                isSearchOnlineLyric = isChecked;
                SharedPreferencesManager.setSearchOnlineLyric(SettingsActivity.this, isChecked);
            }
        });
        cbFloatLyric.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                GoogleAnalyticsLog.addGALog("是否利用浮動視窗顯示歌詞[" + isChecked + "]");
                isFloatLyric = isChecked;
                SharedPreferencesManager.setFloatLyric(SettingsActivity.this, isChecked);
                // Turning the option on shows the floating lyric with the last known file path,
                // which may still be null; turning it off hides it.
                if (isFloatLyric) {
                    IntentUtil.showFloatLyric(SettingsActivity.this, mLyricFilePath);
                } else {
                    IntentUtil.hideFloatLyric(SettingsActivity.this);
                }
            }
        });

        cbRecordPbPg.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                GoogleAnalyticsLog.addGALog("記住上次播放進度[" + isChecked + "]");
                isRecord = isChecked;
                SharedPreferencesManager.saveState(SettingsActivity.this, isChecked);
            }
        });

        lltClearCache.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GoogleAnalyticsLog.addGALog("清除快取");

                // Deletes the cache, lyric and temporary record directories in that order. The
                // toast appears once all three calls return.
                FileIO.forceDeleteDir(App.appCachePath);
                FileIO.forceDeleteDir(App.appLyricPath);
                FileIO.forceDeleteDir(App.appRecordTempPath);
                Toast.makeText(SettingsActivity.this, getString(R.string.cleared), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        GoogleAnalyticsLog.addGALog();
        LogUtil.i();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LyricEvent event) {
        // Runs on the main thread, as the subscription mode requires. Only SET_FILE events change
        // the path, and an event with a null lyric file clears it.
        if (event.getEvent() == LyricEvent.SET_FILE) {
            mLyricFilePath = event.getLyricFile() == null ? null : event.getLyricFile().getAbsolutePath();
        }
    }
}
