/*
 * Fetches Firebase Remote Config values and reports the result to the caller's CallBack.
 * fetchConfig applies the settings and the XML defaults, then fetches with zero cache expiration.
 * On success it activates the fetched values before calling back, so the callback reads the new
 * values. On failure it calls back at once, and the instance still holds the earlier or default
 * values.
 */
package com.belnofen.core.firebase;

import android.app.Activity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.belnofen.core.R;

public class RemoteConfigUtil {

    public static void fetchConfig(Activity activity, final CallBack callBack) {
        final FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        FirebaseRemoteConfigSettings firebaseRemoteConfigSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(3)
                .build();


        firebaseRemoteConfig.setConfigSettingsAsync(firebaseRemoteConfigSettings);
        firebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);

        // Both completion listeners are tied to the Activity, so they are removed if it stops
        // before the task finishes, and the callback then never runs.
        firebaseRemoteConfig.fetch(0).addOnCompleteListener(activity, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                if (task.isSuccessful()) {
                    // Activation is asynchronous: the new values are read once it is done.
                    firebaseRemoteConfig.activate().addOnCompleteListener(activity, activated -> callBack.onComplete(task, firebaseRemoteConfig));
                } else {
                    callBack.onComplete(task, firebaseRemoteConfig);
                }
            }
        });
    }

    /**
     * task is always the fetch task, not the activation task, so isSuccessful reports only whether
     * the fetch worked.
     */
    public interface CallBack {
        void onComplete(Task<Void> task, FirebaseRemoteConfig firebaseRemoteConfig);
    }
}
