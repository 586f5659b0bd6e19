/*
 * Waits a given delay, then launches a package's launch activity and stops itself, running in the
 * foreground under its own notification the whole time. onCreate builds and posts the
 * notification. Each start intent gives a delay in milliseconds and a package name and posts a
 * runnable on a handler created with the service, which was built on the main thread. The
 * notification has a custom view whose close button sends a broadcast to NotificationReceiver.
 */
package com.belnofen.music.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.belnofen.music.R;
import com.belnofen.music.activity.MainActivity;
import com.belnofen.music.receiver.NotificationReceiver;
import com.belnofen.music.utils.LogUtil;
import com.belnofen.music.view.NotificationView;

public class KillSelfService extends Service {
    public static final String KEY_STOP_DELAY = "key_stop_delay";
    public static final String KEY_STOP_PACKAGE_NAME = "key_stop_package_name";
    private Handler handler = new Handler();
    private String packageName;

    /**
     * The id this class uses when posting its notification.
     */
    public int Notification_FLOAT_ID = 130;

    @Override
    public void onCreate() {
        super.onCreate();
        showFloatNotification(this, this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A start with no extras schedules nothing.
        if (intent == null || intent.getExtras() == null) return START_STICKY;

        // The delay defaults to 1000 ms when the extra is missing.
        long delayTime = intent.getLongExtra(KEY_STOP_DELAY, 1000);
        packageName = intent.getStringExtra(KEY_STOP_PACKAGE_NAME);
        LogUtil.d("delayTime : " + delayTime);
        LogUtil.d("packageName : " + packageName);

        // Each start posts its own runnable, but packageName is a shared field, so a runnable
        // launches whatever package the latest start set.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Relaunch the given package, then stop this service
                Intent intent = getPackageManager().getLaunchIntentForPackage(packageName);
                startActivity(intent);
                stopSelf();
            }
        }, delayTime);

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void showFloatNotification(Context context, Service service) {
        // Sets the static manager on NotificationReceiver, which this method then uses to create
        // the channel and post the notification.
        NotificationReceiver.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, new Intent(context, MainActivity.class),
                PendingIntent.FLAG_CANCEL_CURRENT);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android O on, a notification must name a channel, so channel "3" is created
            // with low importance. Creating a channel id that already exists does not add a second
            // channel.
            NotificationChannel channel = new NotificationChannel("3", "KillSelfService", NotificationManager.IMPORTANCE_LOW);
            channel.enableLights(true);
            channel.setLightColor(Color.GREEN);
            channel.setShowBadge(true);
            NotificationReceiver.notificationManager.createNotificationChannel(channel);
        }
        // The builder takes the channel id only on O and later.
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? new Notification.Builder(context, "3") : new Notification.Builder(context);
        // 设置PendingIntent
        builder.setContentIntent(contentIntent);
        // 设置通知的小图标
        builder.setTicker("OneMusic");
        builder.setSmallIcon(getNotificationIcon());
        builder.setAutoCancel(true);

        Notification notification = builder.build();
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.flags = Notification.FLAG_NO_CLEAR;

        // The custom view replaces the builder's default content through contentView and shows the
        // title and a close button.
        RemoteViews remoteView = new RemoteViews(context.getPackageName(), R.layout.notification_view_float);
        remoteView.setTextViewText(R.id.tvTitle, "OneMusic");

        // 給close button設定pending intent兼接收broadcast訊息
        Intent intentClose = new Intent(context, NotificationReceiver.class);
        intentClose.setAction(NotificationReceiver.ACTION_CLOSE);
        // The close button sends a broadcast with ACTION_CLOSE to NotificationReceiver.
        PendingIntent closeIntent = PendingIntent.getBroadcast(context, 0, intentClose, 0);
        remoteView.setOnClickPendingIntent(R.id.ibClose, closeIntent);
        notification.contentView = remoteView;

        NotificationReceiver.notificationManager.notify(Notification_FLOAT_ID, notification);
        // With a null service the notification is only posted and nothing is moved to the
        // foreground.
        if (service != null) {
            LogUtil.d("startForeground");
            service.startForeground(NotificationView.Notification_FLOAT_ID, notification);
        }
    }

    private int getNotificationIcon() {
        // Picks the _w icon on Lollipop and later, and the other icon on earlier versions.
        boolean isVersionHigher = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
        return isVersionHigher ? R.drawable.ic_launcher_notification_w : R.drawable.ic_launcher_notification;
    }
}
