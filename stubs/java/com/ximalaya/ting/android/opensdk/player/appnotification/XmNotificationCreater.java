/*
 * Stand-in for the Ximalaya open SDK's XmNotificationCreater: builds the player notification, with
 * the name and text of XmPlayerConfig, a tap that opens the given activity, and a button for each
 * pending intent the app set (previous, play/pause, next, close).
 */
package com.ximalaya.ting.android.opensdk.player.appnotification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.ximalaya.ting.android.opensdk.player.service.XmPlayerConfig;

/**
 * Builds a plain NotificationCompat notification whose buttons show only text, unlike the SDK,
 * which draws its own player layout with the playing sound's cover and title. Nothing here updates
 * the notification when playback changes.
 */
public class XmNotificationCreater {
    private static final String CHANNEL_ID = "xm_player";

    private static XmNotificationCreater instance;

    private PendingIntent prePendingIntent;
    private PendingIntent startOrPausePendingIntent;
    private PendingIntent nextPendingIntent;
    private PendingIntent closePendingIntent;

    public static synchronized XmNotificationCreater getInstanse(Context context) {
        if (instance == null) {
            instance = new XmNotificationCreater();
        }
        return instance;
    }

    public void setPrePendingIntent(PendingIntent pendingIntent) {
        prePendingIntent = pendingIntent;
    }

    public void setStartOrPausePendingIntent(PendingIntent pendingIntent) {
        startOrPausePendingIntent = pendingIntent;
    }

    public void setNextPendingIntent(PendingIntent pendingIntent) {
        nextPendingIntent = pendingIntent;
    }

    public void setClosePendingIntent(PendingIntent pendingIntent) {
        closePendingIntent = pendingIntent;
    }

    public Notification initNotification(Context context, Class<?> activityClass) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "播放", NotificationManager.IMPORTANCE_LOW));
        }
        XmPlayerConfig config = XmPlayerConfig.getInstance(context);
        int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_media_play)
                .setContentTitle(config.getNotificationNickName())
                .setContentText(config.getNotificationInfo())
                .setContentIntent(PendingIntent.getActivity(context, 0, new Intent(context, activityClass), flags))
                .setOngoing(true);
        if (prePendingIntent != null) {
            builder.addAction(0, "上一首", prePendingIntent);
        }
        if (startOrPausePendingIntent != null) {
            builder.addAction(0, "播放/暂停", startOrPausePendingIntent);
        }
        if (nextPendingIntent != null) {
            builder.addAction(0, "下一首", nextPendingIntent);
        }
        if (closePendingIntent != null) {
            builder.addAction(0, "关闭", closePendingIntent);
        }
        return builder.build();
    }
}
