/*
 * Controls app start-up. Each time the screen resumes, it checks the phone-state and storage
 * permissions and requests any that are missing. It then either waits a short delay when offline
 * or fetches Firebase Remote Config, which may lead to an offer to update from the store. Each
 * path that moves on ends in toMainActivity, which also asks for the overlay permission and, on
 * first run, copies the old play-list tables into the DAO tables before opening MainActivity and
 * finishing. Leaving for a permission screen, system settings or the store brings the user back
 * through onResume, so the whole check runs again.
 */
package com.belnofen.music.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.belnofen.core.firebase.RemoteConfigUtil;
import com.belnofen.music.OneMusicApp;
import com.belnofen.music.R;
import com.belnofen.music.SharedPreferencesManager;
import com.belnofen.music.adapter.PlayListAdapter;
import com.belnofen.music.media.MediaInfo;
import com.belnofen.music.object.RemoteConfig;
import com.belnofen.music.sqlite.DaoSession;
import com.belnofen.music.sqlite.MediaListTable;
import com.belnofen.music.sqlite.MusicInfo;
import com.belnofen.music.sqlite.MusicInfoDao;
import com.belnofen.music.sqlite.PlayList;
import com.belnofen.music.sqlite.PlayListDao;
import com.belnofen.music.sqlite.PlayListTable;
import com.belnofen.music.utils.LogUtil;
import com.belnofen.music.utils.NetworkUtil;
import com.belnofen.music.utils.PermissionUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SplashActivity extends BaseActivity {
    /**
     * Delay in milliseconds before moving on when there is no network.
     */
    public final int SPLASH_DISPLAY_LENGTH = 500;
    private ArrayList<String> mPermissionList = new ArrayList<>();
    private boolean hasNeededPermissions = false;
    /**
     * Set when a granted permission result has gone on, so that the onResume right after it does
     * not go on a second time.
     */
    private boolean isResumedByPermissionResult = false;
    private static final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 1;

    /**
     * Kept so that onDestroy can dismiss the overlay-permission dialog if it is still showing.
     */
    private AlertDialog alertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        LogUtil.d();
        OneMusicApp.addActivity(this);
    }

    @Override
    protected void onDestroy() {
        LogUtil.d();
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.d();
        // onResume runs again after the permission dialog closes and after returning from system
        // settings, so the check repeats every time the screen comes back, except right after a
        // granted permission result, which has gone on already.
        if (isResumedByPermissionResult) {
            isResumedByPermissionResult = false;
            return;
        }
        if (!checkNeededPermissions()) {
            // Only the missing permissions gathered by checkNeededPermissions are requested. The
            // method returns here because the outcome arrives in onRequestPermissionsResult.
            PermissionUtil.requestPermissions(SplashActivity.this, mPermissionList.toArray(new String[mPermissionList.size()]), REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
            return;
        }

        if (!NetworkUtil.isNetworkConnected(this)) {
            // Offline start-up skips the remote config fetch and goes on after
            // SPLASH_DISPLAY_LENGTH ms.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    toMainActivity();
                }
            }, SPLASH_DISPLAY_LENGTH);
        } else {
            checkVersionConfig();
        }
    }

    private void checkVersionConfig() {
        // Every outcome of the fetch leads somewhere: a failed task goes straight to
        // toMainActivity, and only a successful one copies values into the static RemoteConfig
        // fields.
        RemoteConfigUtil.fetchConfig(this, new RemoteConfigUtil.CallBack() {
            @Override
            public void onComplete(Task<Void> task, FirebaseRemoteConfig remoteConfig) {
                if (task.isSuccessful()) {
                    RemoteConfig.isOpenBilling = remoteConfig.getBoolean("isOpenBilling");
                    RemoteConfig.YOUTUBE_DEVELOPER_KEY = remoteConfig.getString("YOUTUBE_DEVELOPER_KEY");
                    RemoteConfig.adPosition = remoteConfig.getLong("adPosition");
                    RemoteConfig.isOpenAd = remoteConfig.getBoolean("isOpenAd");

                    String versionCode = remoteConfig.getString("versionCode");
                    // An empty version string skips the dialog. Otherwise the dialog appears only
                    // when the number is greater than 75, e.g. "80" shows it and "75" goes
                    // straight on.
                    if (!TextUtils.isEmpty(versionCode) && Integer.parseInt(versionCode) > 75) {
                        MaterialDialog dialog = new MaterialDialog(SplashActivity.this, MaterialDialog.getDEFAULT_BEHAVIOR());
                        dialog.title(null, "檢查版本更新");
                        dialog.message(null, "已有新版本是否至 Play 商店進行更新?", null);
                        // This button opens the store page for this package but neither finishes
                        // nor moves on, so returning to the app runs onResume and the whole check
                        // again.
                        dialog.positiveButton(null, "是", dialog1 -> {
                            final String appPackageName = getPackageName();
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));
                            startActivity(intent);
                            return null;
                        });
                        dialog.negativeButton(null, "否", dialog1 -> {
                            dialog.dismiss();
                            toMainActivity();
                            return null;
                        });

                        // The dialog is shown only while the activity is not finishing, since the
                        // callback can arrive after the user has left.
                        if (!isFinishing()) {
                            dialog.show();
                        }
                    } else {
                        toMainActivity();
                    }
                } else {
                    toMainActivity();
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS == requestCode) {
            // Starts as granted. The first grant result that is not PERMISSION_GRANTED ends the
            // loop as denied, and an empty result array also counts as denied.
            hasNeededPermissions = true;
            if (grantResults.length > 0) {
                for (int index = 0; index < mPermissionList.size(); index++) {
                    if (grantResults[index] != PackageManager.PERMISSION_GRANTED) {
                        hasNeededPermissions = false;
                        break;
                    }
                }
            } else {
                hasNeededPermissions = false;
            }

            if (!hasNeededPermissions) {
                Toast.makeText(this, R.string.grant_permission, Toast.LENGTH_LONG).show();
                // On API 23 and above, denial opens this app's system settings page and finishes
                // the splash. On older versions only the toast appears.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Uri packageURI = Uri.parse("package:" + getPackageName());
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                    startActivity(intent);
                    finish();
                }
            } else {
                // Marks the onResume that follows so it does not repeat this work. Unlike
                // onResume, the offline case here moves on at once without the delay.
                isResumedByPermissionResult = true;
                if (!NetworkUtil.isNetworkConnected(this)) {
                    toMainActivity();
                } else {
                    checkVersionConfig();
                }
            }
        }
    }

    private void toMainActivity() {
        // Without the overlay permission, a dialog asks for it. Yes starts the request through
        // PermissionUtil and leaves the splash open, so coming back runs onResume again and
        // reaches this check again. No finishes the activity.
        if (!PermissionUtil.checkFloatWindowPermission(SplashActivity.this)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(SplashActivity.this);
            builder.setTitle(R.string.request_permission);
            builder.setMessage(R.string.request_overlay_permission);
            builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    PermissionUtil.applyCommonPermission(SplashActivity.this);
                    alertDialog.dismiss();
                }
            });

            builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    finish();
                }
            });

            // The dialog is shown through runOnUiThread whatever thread calls this method, and
            // only while the activity is not finishing.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing()) {
                        alertDialog = builder.show();
                    }
                }
            });
        } else {
            // Migration runs once, because dbMigration sets the flag only after copying every row.
            if (!SharedPreferencesManager.getMigration(this)) {
                dbMigration();
            }

            startActivity(new Intent(SplashActivity.this, MainActivity.class));
            finish();
        }
    }

    private boolean checkNeededPermissions() {
        mPermissionList.clear();
        // Each permission that is not held is added to the list, e.g. with storage granted but
        // phone state not, the list becomes just READ_PHONE_STATE and the method returns false.
        if (PermissionUtil.hasPermission(SplashActivity.this, Manifest.permission.READ_PHONE_STATE) == false) {
            mPermissionList.add(Manifest.permission.READ_PHONE_STATE);
        }
        if (PermissionUtil.hasPermission(SplashActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) == false) {
            mPermissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (PermissionUtil.hasPermission(SplashActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == false) {
            mPermissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        // The list is cleared above, so it reflects only this check, and the result is true only
        // when nothing is missing.
        hasNeededPermissions = mPermissionList.size() <= 0;
        return hasNeededPermissions;
    }

    private void dbMigration() {
        DaoSession daoSession = OneMusicApp.getDaoSession();
        MusicInfoDao musicInfoDao = daoSession.getMusicInfoDao();
        PlayListDao playListDao = daoSession.getPlayListDao();

        PlayListTable playListTable = new PlayListTable(this);
        // For each old play list, one PlayList row is inserted with its name and table name. Then
        // every entry of that list's own media table is copied into a MusicInfo row tagged with
        // the same table name, which is what ties each song to its list.
        Map<String, PlayListAdapter.PlayList> playListMap = playListTable.getAll();
        for (Map.Entry<String, PlayListAdapter.PlayList> playListEntry : playListMap.entrySet()) {
            PlayList playList = new PlayList();
            playList.setName(playListEntry.getValue().name);
            playList.setTableName(playListEntry.getValue().tableName);
            playListDao.insert(playList);

            MediaListTable userTable = new MediaListTable(this, playListEntry.getValue().tableName);
            List<MediaInfo> mediaInfoList = userTable.getAll();
            for (int i = 0; i < mediaInfoList.size(); i++) {
                MusicInfo musicInfo = new MusicInfo();
                MediaInfo mediaInfo = mediaInfoList.get(i);

                musicInfo.setTableName(playListEntry.getValue().tableName);
                musicInfo.setName(mediaInfo.name);
                musicInfo.setLen(mediaInfo.len);
                musicInfo.setPath(mediaInfo.path);
                musicInfo.setVideoId(mediaInfo.videoId);
                musicInfo.setType(mediaInfo.type);
                musicInfoDao.insert(musicInfo);
            }
        }

        SharedPreferencesManager.setMigration(this, true);
    }
}
