/*
 * Posts and removes notifications through the system NotificationManager. showNormal posts a
 * one-off notification that opens an activity and clears itself when tapped. showOngoing posts a
 * persistent notification built from RemoteViews, and cancel removes either kind by the id it was
 * posted with. On Android O and later, both show methods first register a channel whose id doubles
 * as its visible name, because a notification is not shown on a channel that was never registered.
 * Every call looks the manager up again and skips the work when it is null.
 */
package com.dalvetia.calendar.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.dalvetia.calendar.R;

public class NotificationUtil {

    public static void showNormal(Context context, Intent intent, String title, String content, int id, String channelId) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Registering a channel id that already exists does not reset the settings stored for
            // it, such as lights or lock-screen visibility, so edits to these lines reach only new
            // channel ids or fresh installs.
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.GREEN);
            notificationChannel.setShowBadge(true);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            notificationChannel.setBypassDnd(true);

            if (manager != null) {
                manager.createNotificationChannel(notificationChannel);
            }
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);
        // The notification id is the request code, so each id keeps its own PendingIntent.
        // FLAG_UPDATE_CURRENT replaces the extras only when the same id is posted again.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // DEFAULT_ALL turns on the default sound, vibration and lights for devices before O. Every
        // notification posted here uses the same small icon resource.
        builder.setContentTitle(title)
                .setContentText(content)
                .setContentIntent(pendingIntent)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.mipmap.icon_notification)
                .setDefaults(Notification.DEFAULT_ALL);
        // Before O, the priority sets how prominently the notification appears; from O on, the
        // channel's importance decides this instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            builder.setPriority(NotificationCompat.PRIORITY_HIGH);
        }

        Notification notification = builder.build();
        // Keeps the flags the builder set. FLAG_AUTO_CANCEL removes the
        // notification when it is tapped.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        if (manager != null) {
            manager.notify(id, notification);
        }
    }

    public static void showOngoing(Context context, RemoteViews smallContentView,
                                   RemoteViews bigContentView, Intent intent, final int iconRes, int id, String channelId, boolean isFix) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.GREEN);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            notificationChannel.setBypassDnd(true);
            if (manager != null) {
                manager.createNotificationChannel(notificationChannel);
            }
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);
        // Every ongoing notification uses request code 0, so for the same target intent they share
        // one PendingIntent. FLAG_UPDATE_CURRENT then overwrites its extras with those of the
        // latest call, unlike showNormal, which keys each PendingIntent on the id.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContent(smallContentView).setContentIntent(pendingIntent).setSmallIcon(iconRes);

        // isFix gives the notification the lowest priority on Jelly Bean and later. Otherwise the
        // builder's default priority applies.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && isFix) {
            builder.setPriority(NotificationCompat.PRIORITY_MIN);
        }
        Notification notification = builder.build();

        // The expanded layout is set on the built Notification object rather than through the
        // builder, and icon and contentIntent are set again along with it. Without a
        // bigContentView, only the small layout is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && bigContentView != null) {
            notification.bigContentView = bigContentView;
            notification.icon = iconRes;
            notification.contentIntent = pendingIntent;
        }
        // Plain assignment replaces every flag the builder set and leaves only FLAG_ONGOING_EVENT,
        // so no auto-cancel applies and tapping does not remove the notification. Calling cancel
        // with the same id clears it.
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        if (manager != null) {
            manager.notify(id, notification);
        }
    }

    /**
     * Removes whatever either show method posted under this id. The caller must reuse the id it
     * passed when posting.
     */
    public static void cancel(Context context, int id) {
        NotificationManager manager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancel(id);
        }
    }
}
