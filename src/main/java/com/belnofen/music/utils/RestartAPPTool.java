/*
 * Restarts the app in two steps: it starts KillSelfService with this package name and a delay,
 * then closes the activities through OneMusicApp.killAll.
 */
package com.belnofen.music.utils;

import android.content.Context;
import android.content.Intent;

import com.belnofen.music.OneMusicApp;
import com.belnofen.music.service.KillSelfService;

public class RestartAPPTool {

    /**
     * Finishes every activity; KillSelfService starts the app again after a second.
     */
    public static void restartAPP(Context context) {
        Intent intent = new Intent(context, KillSelfService.class);
        // The delay is in milliseconds and is sent as a long extra (1000L).
        intent.putExtra(KillSelfService.KEY_STOP_DELAY, 1000L);
        intent.putExtra(KillSelfService.KEY_STOP_PACKAGE_NAME, context.getPackageName());
        // The service is started before killAll runs.
        context.startService(intent);
        OneMusicApp.killAll();
    }
}
