/*
 * Turns each incoming Firebase Cloud Messaging message into a system notification built from the
 * title and message fields of its data payload; tapping it opens MainActivity on top of its
 * declared parent stack. A message missing either field, or with an empty one, is dropped
 * silently, as is any failure to post the notification.
 */
package com.calculator.ui;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.TaskStackBuilder;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private void showNotification(RemoteMessage remoteMessage) {
        String title;
        String message;

        // Any exception while reading the data map abandons the message.
        try {
            title = remoteMessage.getData().get("title");
            message = remoteMessage.getData().get("message");
        } catch (Exception e) {
            return;
        }

        if (title != null && message != null && !title.equals("") && !message.equals("")) {

            // Adding the declared parents of MainActivity means Back from the opened screen
            // follows the normal app hierarchy.
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);

            stackBuilder.addParentStack(MainActivity.class);
            stackBuilder.addNextIntent(new Intent(this, MainActivity.class));

            Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            // With request code 0 and FLAG_UPDATE_CURRENT the same PendingIntent is reused, and
            // its extras are updated.
            PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            Notification.Builder builder = new Notification.Builder(this)
                    .setContentTitle(title)
                    .setContentText(message)
                    .setAutoCancel(true)
                    .setSound(soundUri)
                    .setVibrate(new long[]{1000, 1000, 1000, 1000})
                    .setLights(Color.BLUE, 3000, 3000)
                    .setStyle(new Notification.BigTextStyle().bigText(message))
                    .setContentIntent(resultPendingIntent);

            // From Lollipop on, small icons are drawn as white silhouettes, so a dedicated icon
            // and an accent colour are used; older versions use the launcher icon.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder.setSmallIcon(R.drawable.ic_notification);
                builder.setColor(getResources().getColor(R.color.app_icon_background));
            } else {
                builder.setSmallIcon(R.drawable.ic_launcher);
            }

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            try {
                // The fixed id 0 means each new notification replaces the previous one instead of
                // stacking.
                notificationManager.notify(0, builder.build());
            } catch (Exception e) {

            }

        }

    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Called for data messages whether the app is in the foreground or the background.
        showNotification(remoteMessage);
    }
}
