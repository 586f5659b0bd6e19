/*
 * Main screen activity of the music player. When created, it records the launch type from the
 * intent extras, restores saved player state unless launched by the timer, wires the toolbar to
 * the navigation drawer, shows an OverviewFragment and handles any URI the intent carries. While
 * alive it is registered on the default EventBus: UI events switch fullscreen or close the drawer,
 * and lyric events start or stop FloatService with the current lyric path. Pausing shows the
 * floating lyric if music is playing, and resuming hides it again. A file or content URI is
 * inserted as local music, while an http(s) link is looked up as a video and inserted as a
 * MusicInfo.
 */
package com.belnofen.music.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupMenu;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.ads.MobileAds;
import com.google.android.material.navigation.NavigationView;
import com.belnofen.music.OneMusicApp;
import com.belnofen.music.R;
import com.belnofen.music.SharedPreferencesManager;
import com.belnofen.music.api.ErrorObject;
import com.belnofen.music.api.request.GetVideoInfo;
import com.belnofen.music.manager.PlayerManager;
import com.belnofen.music.media.MediaDuration;
import com.belnofen.music.object.AppDefine;
import com.belnofen.music.object.AppInfo;
import com.belnofen.music.object.RemoteConfig;
import com.belnofen.music.service.FloatService;
import com.belnofen.music.service.MediaPlayerService;
import com.belnofen.music.service.YoutubePlayerService;
import com.belnofen.music.sqlite.MusicInfo;
import com.belnofen.music.utils.GoogleAnalyticsLog;
import com.belnofen.music.utils.IntentUtil;
import com.belnofen.music.utils.LanguageUtil;
import com.belnofen.music.utils.LogUtil;
import com.belnofen.music.utils.PermissionUtil;
import com.belnofen.music.utils.RestartAPPTool;
import com.belnofen.music.utils.UriUtil;
import com.belnofen.music.view.NotificationView;
import com.belnofen.music.youtube.VideoInfo;
import com.belnofen.music_v2.eventbox.EventManager;
import com.belnofen.music_v2.eventbox.LyricEvent;
import com.belnofen.music_v2.eventbox.UIEvent;
import com.belnofen.music_v2.fragment.OverviewFragment;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends BaseActivity {

    /**
     * Assigned in setupToolbar and passed to the drawer toggle, so setupToolbar has to run before
     * the toggle is built in onCreate.
     */
    private Toolbar toolbar;
    private DrawerLayout mDrawerLayout;
    /**
     * Absolute path from the last SET_FILE lyric event, or null when that event had no file or
     * none has arrived yet; onPause hands it to the floating lyric as it stands.
     */
    private String mLyricFilePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Adds this activity to the application's shared activity list.
        OneMusicApp.addActivity(this);
        LanguageUtil.initLanguage(this);
        MobileAds.initialize(this, getString(R.string.ad_unit_id));
        setContentView(R.layout.activity_main);
        // Registration comes before any view setup that might post events, and onDestroy undoes it
        // so no events reach a destroyed activity.
        EventBus.getDefault().register(this);
        // Fills a new DisplayMetrics held in the static AppInfo field with the default display's
        // size and density.
        AppInfo.displayMetrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(AppInfo.displayMetrics);
        // 解析啟動類型
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Bundle.getInt returns 0 when "launchType" is absent. When there are no extras at
            // all, the static launch type keeps whatever value it already had.
            int type = bundle.getInt("launchType");
            AppDefine.launchType = type;
            LogUtil.d("launchType : " + AppDefine.launchType);
        }
        // 啟動類型為1時不載入上次狀態
        if (SharedPreferencesManager.loadState(this)&& (AppDefine.launchType != AppDefine.TIMER_LAUNCH)) {
            PlayerManager.init();
        }
        setupToolbar();

        //使用DrawerLayout
        mDrawerLayout = findViewById(R.id.drawer_layout);
        NavigationView navigationView = findViewById(R.id.navigation);
        // Selecting any drawer item only closes the drawer and reports the selection as handled.
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                //關閉左側Menu
                mDrawerLayout.closeDrawer(GravityCompat.START);
                menuItem.getItemId();
                return true;
            }
        });

        // The toggle turns the toolbar's navigation icon into a drawer button, using the open and
        // close strings as accessibility text.
        ActionBarDrawerToggle mActionBarDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar, R.string.open, R.string.close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }
        };
        //定義工具欄跟左側菜單的聯合
        mActionBarDrawerToggle.syncState();
        mDrawerLayout.addDrawerListener(mActionBarDrawerToggle);
        // Every onCreate replaces whatever sits in the fragment container with a fresh
        // OverviewFragment.
        showFragment(new OverviewFragment());
        // Handles a file, content or web URI that opened the app. onNewIntent repeats this for
        // later intents.
        setSelectMusic(getIntent());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Teardown removes the playback notification, hides the floating lyric and hides the video
        // player's background view.
        NotificationView.removeNotification(this, NotificationView.Notification_ID);
        IntentUtil.hideFloatLyric(this);
        PlayerManager.setYoutubeBackground(YoutubePlayerService.HIDE);
    }

    @Override
    protected void onStart() {
        LogUtil.i();
        super.onStart();

    }

    @Override
    protected void onRestart() {
        LogUtil.i();
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        GoogleAnalyticsLog.addGALog();
        LogUtil.i();
        // The floating lyric is hidden only if FloatService is currently running.
        if(isServiceRunning(this,FloatService.class.getName())){
            IntentUtil.hideFloatLyric(this);
        }
        PlayerManager.setYoutubeBackground(YoutubePlayerService.SHOW);
    }


	/**
	 * Scans at most 30 services reported by ActivityManager and compares each one's class name
	 * exactly with the given fully qualified name, such as FloatService.class.getName(). It
	 * returns false when the manager is null or nothing matches.
	 */
	public static boolean isServiceRunning(Context context, String serviceClassPath) {
		boolean hasServiceRunning = false;
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		if (manager != null) {
			List<ActivityManager.RunningServiceInfo> runningService = manager.getRunningServices(30);
			if (runningService.size() > 0){
				for(int i = 0 ; i < runningService.size() ; ++i){
					if (runningService.get(i).service.getClassName().equals(serviceClassPath)) {
						hasServiceRunning = true;
						break;
					}
				}
			}
		}

		return hasServiceRunning;
	}


    @Override
    protected void onPause() {
        super.onPause();
        LogUtil.i();
        // 全螢幕時離開先退出全螢幕
        if (YoutubePlayerService.isFullScreen) {
            PlayerManager.startYoutubePlayerService(6);
        }


        // Without overlay permission, nothing below runs: no floating lyric appears and the video
        // background is not hidden here.
        if (PermissionUtil.checkFloatWindowPermission(this)) {
            //播放中才顯示浮動歌詞
            if (MediaPlayerService.mediaPlayer != null && MediaPlayerService.mediaPlayer.isPlaying()) {
                IntentUtil.showFloatLyric(this, mLyricFilePath);
            }
            PlayerManager.setYoutubeBackground(YoutubePlayerService.HIDE);
        }



    }


    @Override
    protected void onStop() {
        super.onStop();
        LogUtil.i();

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUIEvent(UIEvent event) {
        LogUtil.d("event.getEvent() : " + event.getEvent());
        switch (event.getEvent()) {
            case UIEvent.YOUTUBE_FULL_SCREEN:
                getWindow().setFlags(
                        WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
                break;
            case UIEvent.YOUTUBE_UN_FULL_SCREEN:
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                break;
            case UIEvent.CLOSE_DRAWER:
                mDrawerLayout.closeDrawers();
                break;
            default:
                break;
        }

    }



    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLyricEvent(LyricEvent event) {
        switch (event.getEvent()) {
            case LyricEvent.SET_FILE:
                // A lyric file starts FloatService with the SET_LYRIC operation and its path,
                // skipping empty paths. A null file clears the stored path and stops the service.
                if (event.getLyricFile() != null) {
                    mLyricFilePath = event.getLyricFile().getAbsolutePath();
                    if (!TextUtils.isEmpty(mLyricFilePath)) {
                        Intent intent = new Intent(this, FloatService.class);
                        intent.putExtra(FloatService.OPERATION, FloatService.SET_LYRIC);
                        intent.putExtra(FloatService.LYRIC_PATH, mLyricFilePath);
                        startService(intent);
                    }
                } else {
                    mLyricFilePath = null;
                    Intent intent = new Intent(this, FloatService.class);
                    stopService(intent);
                }

                break;
            default:
                break;
        }
    }

    /**
     * Installs the toolbar as the action bar and enables its home button, which the drawer toggle
     * uses as its icon.
     */
    private void setupToolbar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
    }

    private void showSettingsPopupMenu(View view) {
        // Builds the settings popup anchored to the given view. When billing is off in
        // RemoteConfig, the item at index 0 of menu_settings is hidden, so this depends on that
        // menu's item order.
        PopupMenu popupMenu = new PopupMenu(this, view);
        MenuInflater menuInflater = popupMenu.getMenuInflater();
        menuInflater.inflate(R.menu.menu_settings, popupMenu.getMenu());
        if (!RemoteConfig.isOpenBilling) {
            popupMenu.getMenu().getItem(0).setVisible(false);
        }
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.menuSettings:
                        GoogleAnalyticsLog.addGALog("menuSettings");
                        Intent intent = new Intent(MainActivity.this, SettingsActivity.class);
                        startActivity(intent);
                        break;
                    case R.id.menuLanguage:
                        GoogleAnalyticsLog.addGALog("menuLanguage");
                        // Opens the language popup anchored to the same view as this settings
                        // menu.
                        showLanguageMenu(view);
                        break;
                    case R.id.menuTimer:
                        GoogleAnalyticsLog.addGALog("menuTimer");
                        Intent intentAlarm = new Intent(MainActivity.this, AlarmActivity.class);
                        startActivity(intentAlarm);
                        break;
                    case R.id.menuAbout:
                        GoogleAnalyticsLog.addGALog("menuAbout");
                        startActivity(new Intent(MainActivity.this, AboutActivity.class));
                        break;
                    case R.id.menuSponsorship:
                        GoogleAnalyticsLog.addGALog("menuSponsorship");
                        startActivity(new Intent(MainActivity.this, DonateActivity.class));
                        break;
                    case R.id.menuShare:
                        GoogleAnalyticsLog.addGALog("action_share");
                        // Shares plain text: a store listing link built from this app's package
                        // name, shown through a chooser titled with the activity title.
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("text/plain");
                        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share));
                        shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + getPackageName());
                        startActivity(Intent.createChooser(shareIntent, getTitle()));
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
        popupMenu.show();
    }


    /*Language*/
    private void showLanguageMenu(View view) {
        // Each language item passes its own code to LanguageUtil.setLanguage, and any unlisted id
        // passes 0. The app is then restarted so the new locale takes effect.
        androidx.appcompat.widget.PopupMenu popupMenu = new androidx.appcompat.widget.PopupMenu(this, view);
        MenuInflater menuInflater = popupMenu.getMenuInflater();
        menuInflater.inflate(R.menu.menu_language, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new androidx.appcompat.widget.PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.menu_traditional_chinese:
                        LanguageUtil.setLanguage(MainActivity.this, 2);
                        break;
                    case R.id.menu_simplified_chinese:
                        LanguageUtil.setLanguage(MainActivity.this, 3);
                        break;
                    case R.id.menu_eng:
                        LanguageUtil.setLanguage(MainActivity.this, 1);
                        break;
                    case R.id.menu_japanese:
                        LanguageUtil.setLanguage(MainActivity.this, 4);
                        break;
                    case R.id.menu_korean:
                        LanguageUtil.setLanguage(MainActivity.this, 5);
                        break;
                    default:
                        LanguageUtil.setLanguage(MainActivity.this, 0);
                        break;
                }
                RestartAPPTool.restartAPP(MainActivity.this);
                return false;
            }
        });
        popupMenu.show();
    }

    /**
     * Starts SplashActivity in a new task from the application context, then kills this process.
     * The start has to come first, because nothing runs after killProcess.
     */
    public void restartApp() {
        Intent intent = new Intent(OneMusicApp.getApplication(), SplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        OneMusicApp.getApplication().startActivity(intent);

        android.os.Process.killProcess(android.os.Process.myPid());
    }

    public void restartApp2() {
        // Relaunches the package's launcher activity with CLEAR_TOP, which removes activities
        // above it in the task. This process is not killed.
        PackageManager packageManager = OneMusicApp.getApplication().getPackageManager();
        Intent intent = packageManager.getLaunchIntentForPackage(OneMusicApp.getApplication().getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        OneMusicApp.getApplication().startActivity(intent);
    }

    private void showFragment(Fragment fragment) {
        // replace removes any fragment already in the container. commit is asynchronous, so the
        // change applies on a later main-thread pass.
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.beginTransaction().replace(R.id.fragment_container, fragment).commit();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The keep-screen-on state lives only in the item's title. For example, if the title
        // equals action_light_on, it becomes "off" and the flag is cleared; any other title turns
        // the flag on. Every branch still returns super's result.
        switch (item.getItemId()) {
            case R.id.action_light:
                String language = getResources().getString(R.string.action_light_on);
                if (item.getTitle().equals(language)) {
                    item.setIcon(R.drawable.light_off);
                    item.setTitle(R.string.action_light_off);
                    getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    Toast.makeText(this, getString(R.string.screen_sleep), Toast.LENGTH_SHORT).show();
                    GoogleAnalyticsLog.addGALog("螢幕自動休眠");
                } else {
                    item.setIcon(R.drawable.light_on);
                    item.setTitle(R.string.action_light_on);
                    getWindow().setFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                            android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    Toast.makeText(this, getString(R.string.screen_not_sleep), Toast.LENGTH_SHORT).show();
                    GoogleAnalyticsLog.addGALog("螢幕不休眠");
                }
                break;
            case R.id.action_settings:
                GoogleAnalyticsLog.addGALog("action_settings");
                // The settings popup is anchored to the action bar view that has the
                // action_settings id.
                showSettingsPopupMenu(findViewById(R.id.action_settings));
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys are forwarded to EventManager but also fall through to super, so default
        // handling still runs. Back is consumed: it leaves video fullscreen if active, otherwise
        // it sends the app home without finishing.
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                EventManager.volumeUp();
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                EventManager.volumeDown();
                break;
            case KeyEvent.KEYCODE_BACK:
                if (YoutubePlayerService.isFullScreen) {
                    PlayerManager.startYoutubePlayerService(6);
                } else {
                    backgroundActivity(this);
                }
                return true;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    // 回到桌面, 讓App在背景繼續執行
    public static void backgroundActivity(Activity activity) {
        LogUtil.i();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        LogUtil.i();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this newer intent. Its URI is handled
        // before a "Close" extra of true finishes the activity.
        setIntent(intent);
        setSelectMusic(intent);

        if (intent.getBooleanExtra("Close", false)) {
            LogUtil.i("onNewIntent : saveState");
            this.finish();
        }
    }

    private void setSelectMusic(Intent intent) {
        // A missing URI or a missing scheme is ignored, and so is any scheme other than file,
        // content, http or https.
        Uri mUri = intent.getData();
        if (mUri != null) {
			String scheme = mUri.getScheme();
			LogUtil.d("setSelectMusic: "+scheme);
			if (null == scheme)return;
			switch (scheme){
                case ContentResolver.SCHEME_FILE:
                	AppDefine.launchType = 2;
                    // A file URI passes its raw path. A content URI is first resolved to a path by
                    // UriUtil.
                    String path = mUri.getPath();
                    EventManager.insertMusic(path);
					LogUtil.d("setSelectMusic: "+path);
                    break;
				case ContentResolver.SCHEME_CONTENT:
					AppDefine.launchType = 2;
					path = UriUtil.getPath(this,mUri);
					EventManager.insertMusic(path);
					LogUtil.d("setSelectMusic: "+path);
					break;
				case "http":
				case "https":
					AppDefine.launchType = 3;
					parserVideoId(mUri.toString());
					break;
				default:
					break;
			}
        }
    }



    public void parserVideoId(final String url) {
        String[] parts = url.split("be/");
        if (parts.length > 1) {
            new GetVideoInfo().call(parts[1], new GetVideoInfo.CallBack() {
                @Override
                public void onSuccess(VideoInfo videoInfo) {
                    // An empty result list means the id matched nothing, so nothing is inserted.
                    if (videoInfo.getItems().size() == 0) {
                        return;
                    }

                    // Builds a MusicInfo from the first result: the extracted id, the title, and
                    // the length parsed from the content duration. It is stored with type 5.
                    MusicInfo musicInfo = new MusicInfo();
                    musicInfo.setVideoId(parts[1]);
                    musicInfo.setName(videoInfo.getItems().get(0).getSnippet().getTitle());
                    musicInfo.setLen(MediaDuration.parserDuration(videoInfo.getItems().get(0).getContentDetails().getDuration()));
                    musicInfo.setType(5);
                    EventManager.insertMusic(musicInfo);
                }

                @Override
                public void onFailure(ErrorObject error) {

                }
            });
        }
    }

}
