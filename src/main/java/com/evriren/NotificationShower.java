/*
 * Builds and posts one notification per folder id, so a new message in a folder replaces the one
 * before it. A static counter, shown as the notification's number, rises with each message and
 * goes back to zero in onNotificationDismissed.
 */
package com.evriren;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * Posts the push notifications, one per folder. Its number counts the messages shown since the
 * user last dismissed one.
 */
public class NotificationShower
{
    /**
     * The count is process-wide and not kept per folder: messages to two different folders get the
     * numbers 1 and 2.
     */
    private static int msMessageCount = 0;

    public static void show(Context context, PendingIntent contentIntent, PendingIntent deleteIntent, int folderID, int type, String message, String folderName)
    {
        msMessageCount++;

        ApplicationInfo appInfo = context.getApplicationInfo();
        // When the folder name is null or empty, the title falls back to the app's label.
        String title = (folderName == null || folderName.isEmpty()) ? appInfo.loadLabel(context.getPackageManager()).toString() : folderName;

        Notification notification = new Notification.Builder(context)
            .setContentTitle(title)
            .setContentText(message)
            .setSmallIcon(appInfo.icon)
            .setContentIntent(contentIntent)
            .setDeleteIntent(deleteIntent)
            .setAutoCancel(true)
            .setDefaults(type)
            .setNumber(msMessageCount)
            .build();

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(folderID, notification);
    }

    public static void onNotificationDismissed()
    {
        msMessageCount = 0;
    }
}
