/*
 * Posts a status-bar notification announcing received messages, titled with the count held in
 * ConfigurationItCanWait.messageCount; tapping it opens the messaging screen and dismisses the
 * notification.
 */
package com.selvira.carhome;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.selvira.carhome.prefs.ConfigurationItCanWait;

public class MessageNotification {

    /**
     * Fixed id, so each new notification replaces the previous one instead of stacking.
     */
    private static final int MY_NOTIFICATION_ID = 1;

    @SuppressWarnings("deprecation")
    public void showMessageNotification(Context c) {

        NotificationManager notifManager = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent notifyIntent = new Intent(Intent.ACTION_MAIN);
        notifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // ACTION_MAIN with the MIME type vnd.android-dir/mms-sms resolves to an activity
        // registered for SMS and MMS conversations.
        notifyIntent.setType("vnd.android-dir/mms-sms");
        PendingIntent notifyPendingIntent = PendingIntent.getActivity(c, 0, notifyIntent, 0);
        // Build notification
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(c);
        Notification notif = builder.setContentIntent(notifyPendingIntent).setSmallIcon(R.drawable.ic_action_email)
                .setTicker(c.getResources().getString(R.string.notification_msg)).setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setContentTitle(ConfigurationItCanWait.messageCount + " "
                        + c.getResources().getString(R.string.notification_msg_received)).setContentText("").build();

        notifManager.notify(MY_NOTIFICATION_ID, notif);

    }

}
