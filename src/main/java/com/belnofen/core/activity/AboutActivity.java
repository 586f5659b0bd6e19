/*
 * Shows the installed version code and name, and turns four rows into actions. A long press toasts
 * version details plus whether the app is signed with the Android debug certificate. A tap on the
 * version row fetches Firebase Remote Config and offers an update. The other two rows open the
 * store listing and a web page. VERSION_CODE comes from the launching intent's extras through
 * initParams, which BaseActivity.onCreate calls before this class builds its views, so the update
 * check compares the remote code with that extra rather than with the package's own versionCode.
 */
package com.belnofen.core.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.belnofen.core.R;
import com.belnofen.core.firebase.RemoteConfigUtil;
import com.belnofen.core.util.LogUtil;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.security.auth.x500.X500Principal;

/**
 * 關於
 */
public class AboutActivity extends BaseActivity {

    /**
     * 自己設置的版本編號
     */
    private int VERSION_CODE;
    /**
     * These rows are found in onCreate before setListener runs, so they are already set when
     * setListener attaches their listeners.
     */
    private RelativeLayout rltVersion;
    private RelativeLayout rltComment;
    private RelativeLayout rltIssueResponses;
    /**
     * The package manager and package name are cached once in onCreate so the long-press handler
     * can look up the package info again.
     */
    private PackageManager packageManager;
    private String packageName;

    /**
     * Extra key that initParams reads; a launcher puts the reference version code under this name,
     * and a missing key yields 0.
     */
    public static String ARG_VERSION_CODE = "VERSION_CODE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The superclass call runs initParams with the intent extras, so VERSION_CODE is set
        // before any view or listener here exists.
        super.onCreate(savedInstanceState);
        // A window feature must be requested before setContentView, so this line has to stay ahead
        // of it.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_about);

        TextView tvVersionNumber = findViewById(R.id.tvVersionNumber);
        TextView tvVersionName = findViewById(R.id.tvVersionName);
        rltComment = findViewById(R.id.rltComment);
        rltIssueResponses = findViewById(R.id.rltIssueResponses);
        rltVersion = findViewById(R.id.rltVersion);

        packageName = this.getPackageName();
        packageManager = this.getPackageManager();

        // If the lookup fails, the two text views keep whatever the layout gives them, and
        // setListener still runs.
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            int versionCode = packageInfo.versionCode;
            tvVersionNumber.setText(String.valueOf(versionCode));
            String versionName = packageInfo.versionName;
            tvVersionName.setText(String.valueOf(versionName));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        setListener();
    }

    @Override
    public void initParams(Bundle parms) {
        // A null bundle or an absent key both give 0, so any positive remote version_code then
        // counts as newer.
        VERSION_CODE = parms != null ? parms.getInt(ARG_VERSION_CODE, 0) : 0;
    }

    private void setListener() {
        // A long press shows one toast joining versionCode, versionName and the debug-certificate
        // result from isDebuggable.
        rltVersion.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                try {
                    isDebuggable(AboutActivity.this);
                    PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
                    Toast.makeText(AboutActivity.this, AboutActivity.this.getString(R.string.version_no) + packageInfo.versionCode +
                                    AboutActivity.this.getString(R.string.version_name) + packageInfo.versionName + AboutActivity.this.getString(R.string.is_debug)
                                    + isDebuggable(AboutActivity.this)
                            , Toast.LENGTH_LONG).show();
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                return false;
            }
        });

        rltVersion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkVersionConfig();
            }
        });

        rltComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The market scheme is handled by an installed store app; the id is this package's
                // own name, so the user lands on its listing.
                Intent intent2 = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
                startActivity(intent2);
            }
        });

        rltIssueResponses.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a fixed web page in whichever app handles ACTION_VIEW for an https
                // address.
                Uri uri = Uri.parse("https://www.facebook.com/Example-Studio-1000000000000000");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
    }

    private void checkVersionConfig() {
        // Results arrive asynchronously in onComplete, and the dialog or toast is shown from
        // there, not from this method.
        RemoteConfigUtil.fetchConfig(this, new RemoteConfigUtil.CallBack() {
            @Override
            public void onComplete(@NonNull Task<Void> task, @NonNull FirebaseRemoteConfig firebaseRemoteConfig) {

                // A failed fetch falls to the else branch and shows the same no-updates toast as
                // an up-to-date result.
                if (task.isSuccessful()) {
                    boolean forceUpdate = firebaseRemoteConfig.getBoolean("force_update");
                    String remoteVersionCode = firebaseRemoteConfig.getString("version_code");
                    // 取得APK下載網址
                    final String apkURL = firebaseRemoteConfig.getString("apk_url");
                    // The remote value is a string and must parse as a decimal integer. Example:
                    // remote "12" with VERSION_CODE 10 gives 12 > 10, so the dialog shows; remote
                    // "10" or an empty string goes to the toast.
                    if (!TextUtils.isEmpty(remoteVersionCode) && Integer.parseInt(remoteVersionCode) > VERSION_CODE) {
                        MaterialDialog dialog = new MaterialDialog(AboutActivity.this, MaterialDialog.getDEFAULT_BEHAVIOR());
                        dialog.title(null, "檢查版本更新");
                        dialog.message(null, "已有新版本是否進行更新?", null);
                        // Yes opens apk_url as a view intent; each button callback returns null to
                        // satisfy the dialog library's Unit-returning callback type.
                        dialog.positiveButton(null, "是", materialDialog -> {
                            // 導向到APK下載頁面
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(apkURL));
                            startActivity(intent);
                            return null;
                        });

                        // When force_update is true, declining closes this activity; otherwise
                        // declining only logs.
                        dialog.negativeButton(null, "否", materialDialog -> {
                            if (forceUpdate) {
                                finish();
                            } else {
                                LogUtil.d("否");
                            }
                            return null;
                        });
                        dialog.show();
                    } else {
                        LogUtil.d("不須更新");
                        Toast.makeText(getAppCompatActivity(), getString(R.string.no_updates_available), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    LogUtil.e("無法取得 Remote Config");
                    Toast.makeText(getAppCompatActivity(), getString(R.string.no_updates_available), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * This is the subject name of the debug signing certificate the Android SDK generates;
     * equality with it is the whole debug test.
     */
    private static final X500Principal DEBUG_DN = new X500Principal("CN=Android Debug,O=Android,C=US");

    /**
     * Returns true as soon as one signing certificate's subject equals DEBUG_DN; a lookup or
     * certificate-parsing failure is logged and leaves false.
     */
    private boolean isDebuggable(Context ctx) {
        boolean debuggable = false;

        try {
            // GET_SIGNATURES is what fills PackageInfo.signatures; with flags 0 that array would
            // be null and the loop below would fail.
            PackageInfo pinfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature signatures[] = pinfo.signatures;
            CertificateFactory cf = CertificateFactory.getInstance("X.509");

            for (Signature signature : signatures) {
                ByteArrayInputStream stream = new ByteArrayInputStream(signature.toByteArray());
                X509Certificate cert = (X509Certificate) cf.generateCertificate(stream);
                // Each signature's bytes are parsed as an X.509 certificate, and the result is
                // overwritten for every certificate, so the break keeps a match from being reset
                // by a later non-debug one.
                debuggable = cert.getSubjectX500Principal().equals(DEBUG_DN);
                if (debuggable)
                    break;
            }
        } catch (PackageManager.NameNotFoundException | CertificateException e) {
            e.printStackTrace();
        }
        return debuggable;
    }

}
