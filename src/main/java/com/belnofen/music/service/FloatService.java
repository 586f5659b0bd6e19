/*
 * Shows a draggable lyric overlay above other apps and feeds it lyric paths and playback times
 * that arrive in start intents. onStartCommand reads the operation extra: SHOW removes any shown
 * window, inflates a new layout, adds it and sets the lyric path; HIDE removes the window; UPDATE
 * passes a time to the lyric view; SET_LYRIC changes the path. createWindowView must run before
 * addFloatView because it builds both the view and its layout params, and isAdded records whether
 * the window manager holds the view. On creation the service calls
 * NotificationView.showNotification with itself.
 */
package com.belnofen.music.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.belnofen.music.R;
import com.belnofen.music.utils.GoogleAnalyticsLog;
import com.belnofen.music.utils.LogUtil;
import com.belnofen.music.utils.PermissionUtil;
import com.belnofen.music.view.LyricFrameLayout;
import com.belnofen.music.view.NotificationView;

import java.util.ArrayList;
import java.util.List;

public class FloatService extends Service {
    private View mFloatLayout;
    /**
     * Static and replaced on each createWindowView; the drag listener, addFloatView and
     * removeFloatView all read these two.
     */
    private static WindowManager.LayoutParams params;
    private static WindowManager windowManager;
    /**
     * True while the window manager holds mFloatLayout, so a view is never added twice and
     * removeView is never called for a view that is not attached, which would throw.
     */
    private boolean isAdded = false;

    private LyricFrameLayout mLyricFrameLayout;

    public static final String OPERATION = "operation";
    public static final int OPERATION_SHOW = 100;
    public static final int OPERATION_HIDE = 101;
    public static final int UPDATE = 102;
    public static final int SET_LYRIC = 103;

    public static final String TIME = "time";
    public static final String LYRIC_PATH = "lyric_path";

    private ActivityManager mActivityManager;

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.d();
        NotificationView.showNotification(this, this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A start with no extras does nothing, and that includes the null intent a sticky restart
        // delivers.
        if (intent == null || intent.getExtras() == null) return START_STICKY;

        // If extras exist but the operation is missing, the default is SHOW.
        int operation = intent.getIntExtra(OPERATION, OPERATION_SHOW);
        switch (operation) {
            case SET_LYRIC:
                // Before the first SHOW mLyricFrameLayout is null, so the path is dropped.
                setLyricPath(intent.getExtras().getString(LYRIC_PATH, ""));
                break;
            case OPERATION_SHOW:
                String lyricPath = intent.getExtras().getString(LYRIC_PATH, "");
                // Each SHOW inflates a fresh layout, so the lyric path is applied after inflating
                // to reach the new LyricFrameLayout. A window still shown is removed first.
                removeFloatView();
                createWindowView();
                addFloatView();
                setLyricPath(lyricPath);
                break;
            case OPERATION_HIDE:
                removeFloatView();
                break;
            case UPDATE:
                int time = intent.getExtras().getInt(TIME, 0);
                // After HIDE the old lyric view is still referenced, so updates keep reaching it
                // while it is off screen.
                if (mLyricFrameLayout != null) mLyricFrameLayout.updateTime(time);
                break;
            default:
                break;
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void createWindowView() {
        // Inflated with no parent, so the window size comes from params and not from the layout's
        // root.
        mFloatLayout = View.inflate(getApplicationContext(), R.layout.float_view, null);
        LinearLayout lltLyric = mFloatLayout.findViewById(R.id.lltLyric);
        ImageButton ibClose = mFloatLayout.findViewById(R.id.ibClose);
        mLyricFrameLayout = mFloatLayout.findViewById(R.id.lyricFrameLayout);

        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        params = new WindowManager.LayoutParams();

        // Android O and later require the overlay window type for windows drawn over other apps.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }

        // The window never takes key focus, and touches outside it go to the apps below.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.format = PixelFormat.RGBA_8888;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // The position is measured from the top-left corner, so x and y start 30 px in from each
        // edge.
        params.gravity = Gravity.START | Gravity.TOP;
        params.x = 30;
        params.y = 30;

        lltLyric.setOnTouchListener(new View.OnTouchListener() {
            int lastX, lastY;
            int paramX, paramY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // The drag works from the window position and the finger's raw screen
                        // point at touch down, and each move sets the position to the start plus
                        // the finger's offset. For example, a down at (200, 400) with the window
                        // at (30, 30) followed by a move to (250, 380) puts the window at (80,
                        // 10).
                        lastX = (int) event.getRawX();
                        lastY = (int) event.getRawY();
                        paramX = params.x;
                        paramY = params.y;
                        break;

                    case MotionEvent.ACTION_MOVE:
                        int dx = (int) event.getRawX() - lastX;
                        int dy = (int) event.getRawY() - lastY;
                        params.x = paramX + dx;
                        params.y = paramY + dy;
                        windowManager.updateViewLayout(mFloatLayout, params);
                        break;
                }
                // Consuming every event keeps the MOVE events coming to this listener.
                return true;
            }
        });
        ibClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GoogleAnalyticsLog.addGALog();
                // Close only removes the window; the service keeps running, and a later SHOW
                // brings the window back.
                removeFloatView();
            }
        });
    }

    private void addFloatView() {
        // Without overlay permission nothing is added and isAdded stays false.
        if (!PermissionUtil.checkFloatWindowPermission(this)) {
            return;
        }
        if (!isAdded) {
            windowManager.addView(mFloatLayout, params);
            isAdded = true;
        }
    }

    private void setLyricPath(String lyricPath) {
        if (mLyricFrameLayout != null) mLyricFrameLayout.setLyricPath(lyricPath);
    }

    public void removeFloatView() {
        if (mFloatLayout != null && isAdded) {
            windowManager.removeView(mFloatLayout);
            isAdded = false;
        }
    }

    /**
     * Returns the package names of the activities that resolve a main intent in the home category
     * with MATCH_DEFAULT_ONLY, which are the installed launchers; the list is empty when none
     * match.
     */
    private List<String> getHomes() {
        List<String> names = new ArrayList<>();
        PackageManager packageManager = this.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo home : resolveInfo) {
            names.add(home.activityInfo.packageName);
        }
        return names;
    }

    @Override
    public void onDestroy() {
        // Removes the overlay so it does not stay on screen after the service is gone.
        removeFloatView();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
