/*
 * Shows the app's version code and name and turns three rows into actions: a long press on the
 * version row toasts the version plus whether the signing certificate is the Android debug one, a
 * tap on it asks CheckVersionApi for a newer version and offers the store page, and the other two
 * rows open the store listing and a feedback web page. onCreate fills the version text and stores
 * the package name and PackageManager in fields that the listeners installed by setListener read
 * later, so setListener must run after those fields are set. Each tap is logged through
 * GoogleAnalyticsLog.
 */
package com.belnofen.music.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belnofen.music.OneMusicApp;
import com.belnofen.music.R;
import com.belnofen.music.api.CheckVersionApi;
import com.belnofen.music.utils.GoogleAnalyticsLog;
import com.belnofen.music.utils.LogUtil;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.security.auth.x500.X500Principal;

public class AboutActivity extends BaseActivity {
    private PackageManager packageManager;
    private String packageName;
    private RelativeLayout rltComment, rltIssueResponses, rltVersion;
    /**
     * Subject name of the certificate the Android build tools use for debug signing; isDebuggable
     * compares each signing certificate's subject against it.
     */
    private static final X500Principal DEBUG_DN = new X500Principal("CN=Android Debug,O=Android,C=US");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        OneMusicApp.addActivity(this);
        // Must come before setContentView, since Android rejects window feature requests once
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_about);
        TextView tvVersionNumber = findViewById(R.id.tvVersionNumber);
        TextView tvVersionName = findViewById(R.id.tvVersionName);

        rltComment = findViewById(R.id.rltComment);
        rltIssueResponses = findViewById(R.id.rltIssueResponses);
        rltVersion = findViewById(R.id.rltVersion);

        packageName = getPackageName();
        packageManager = getPackageManager();

        // If the package lookup fails, the two version labels keep their layout text.
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            tvVersionNumber.setText(String.valueOf(packageInfo.versionCode));
            tvVersionName.setText(String.valueOf(packageInfo.versionName));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Runs last because the listeners read packageName and packageManager, which are set just
        // above.
        setListener();
    }

    private void setListener() {
        rltVersion.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                try {
                    isDebuggable(AboutActivity.this);
                    PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
                    // Built from resource labels in order: code, name, then the debug flag. For
                    // example, versionCode 12 and versionName 1.2 give label, 12, label, 1.2,
                    // label, false for a build not signed with the debug certificate.
                    Toast.makeText(AboutActivity.this, getString(R.string.version_no) + packageInfo.versionCode + getString(R.string.version_name) +
                            packageInfo.versionName + getString(R.string.is_debug) + isDebuggable(AboutActivity.this), Toast.LENGTH_LONG).show();
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

                // Returning false leaves the long press unconsumed.
                return false;
            }
        });

        rltVersion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GoogleAnalyticsLog.addGALog("rltVersion");
                try {
                    final PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
                    // Only the installed versionName is sent, and the callback's update flag
                    // decides between the update dialog and a no-updates toast.
                    CheckVersionApi.checkVersion(AboutActivity.this, packageInfo.versionName, new CheckVersionApi.CheckVersionCallback() {
                        @Override
                        public void update(final Activity activity, boolean update) {
                            if (update) {
                                CheckVersionApi.update(activity, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        String packageName = getPackageName();
                                        // The market: scheme carries the package id for an
                                        // installed store app to resolve.
                                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
                                        startActivity(intent);
                                        GoogleAnalyticsLog.addGALog(getString(R.string.yes));
                                    }
                                }, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Declining only records the choice.
                                        GoogleAnalyticsLog.addGALog(getString(R.string.no));
                                    }
                                });
                            } else {
                                Toast.makeText(activity, getString(R.string.no_updates_available), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });

        rltComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GoogleAnalyticsLog.addGALog("rltComment");
                // Same store page as the update dialog, built from the packageName field.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
                startActivity(intent);
            }
        });

        rltIssueResponses.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GoogleAnalyticsLog.addGALog("rltIssueResponses");
                Uri uri = Uri.parse("https://support-page.example/feedback");
                final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
    }

    /**
     * Reads the package's signing certificates, parses each as X.509 and returns true as soon as
     * one subject equals DEBUG_DN; with no match, or if the package or a certificate cannot be
     * read, it returns false.
     */
    private boolean isDebuggable(Context ctx) {
        boolean debuggable = false;

        try {
            PackageInfo pinfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature signatures[] = pinfo.signatures;

            CertificateFactory cf = CertificateFactory.getInstance("X.509");

            for (int i = 0; i < signatures.length; i++) {
                ByteArrayInputStream stream = new ByteArrayInputStream(signatures[i].toByteArray());
                X509Certificate cert = (X509Certificate) cf.generateCertificate(stream);
                // Each iteration overwrites the flag, so the break is what keeps a true result
                // from being reset by a later certificate.
                debuggable = cert.getSubjectX500Principal().equals(DEBUG_DN);
                if (debuggable)
                    break;
            }
        } catch (PackageManager.NameNotFoundException e) {
            //debuggable variable will remain false
            e.printStackTrace();
        } catch (CertificateException e) {
            //debuggable variable will remain false
            e.printStackTrace();
        }
        return debuggable;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Called on each resume, so returning to this screen is logged again.
        GoogleAnalyticsLog.addGALog();
        LogUtil.i();
    }
}
