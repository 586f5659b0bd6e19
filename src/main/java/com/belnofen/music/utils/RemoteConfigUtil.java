/*
 * Fetches Firebase Remote Config values over XML resource defaults and reports back through
 * CallBack when the fetch ends. On success it reports only after activation. The callback gets the
 * fetch task either way, so callers check isSuccessful() to learn whether fresh values were
 * applied.
 */
package com.belnofen.music.utils;

import android.app.Activity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.belnofen.music.R;

public class RemoteConfigUtil {
    public interface CallBack {
        void onComplete(@androidx.annotation.NonNull Task<Void> task, FirebaseRemoteConfig firebaseRemoteConfig);
    }

    public static void fetchConfig(Activity activity, final CallBack callBack) {
        final FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings firebaseRemoteConfigSettings = new FirebaseRemoteConfigSettings.Builder().
                setMinimumFetchIntervalInSeconds(3).build();

        firebaseRemoteConfig.setConfigSettingsAsync(firebaseRemoteConfigSettings);
        firebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
        // A cache expiration of 0 requests a fetch however recently values were fetched, and the
        // activity-bound listener is removed when that activity stops.
        firebaseRemoteConfig.fetch(0).addOnCompleteListener(activity, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@androidx.annotation.NonNull Task<Void> task) {
                if (task.isSuccessful()) {
                    // Activation is asynchronous: the new values are read once it is done.
                    firebaseRemoteConfig.activate().addOnCompleteListener(activity, activated -> callBack.onComplete(task, firebaseRemoteConfig));
                } else {
                    callBack.onComplete(task, firebaseRemoteConfig);
                }
            }
        });
    }
}
