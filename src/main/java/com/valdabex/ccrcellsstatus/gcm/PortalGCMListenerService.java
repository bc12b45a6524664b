/*
 * Receives GCM downstream messages and turns each one into a system notification.
 * onMessageReceived logs the sender and the "message" text, then passes the text to
 * sendNotification. sendNotification builds a notification carrying the text and a one-shot
 * PendingIntent for MainActivity. Topic messages and direct messages are handled the same way.
 */
package com.valdabex.ccrcellsstatus.gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.valdabex.ccrcellsstatus.R;
import com.valdabex.ccrcellsstatus.main.activity.MainActivity;
import com.google.android.gms.gcm.GcmListenerService;

public class PortalGCMListenerService extends GcmListenerService {

    @Override
    public final void onMessageReceived(String from, Bundle data) {
        // getString returns null when the data has no "message" key; that null is logged and
        // passed on as the body.
        String message = data.getString("message");
        Log.d("MyGcmListenerService", "From: " + from);
        Log.d("MyGcmListenerService", "Message: " + message);

        if (from.startsWith("/topics/")) {
            // message received from some topic.

        } else {
            // normal downstream message.
        }

        sendNotification(message);
    }

    /**
     * Create and show a simple notification containing the received GCM message.
     *
     * @param messageBody GCM message body received.
     */
    private void sendNotification(String messageBody) {
        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TOP removes any activities above an existing MainActivity in the task, rather than
        // stacking on top of them.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT lets this PendingIntent fire only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .a(R.drawable.common_google_signin_btn_icon_dark)
                .a("GCM Message")
                .b(messageBody);
        notificationBuilder.b(Notification.FLAG_AUTO_CANCEL);

        notificationBuilder = notificationBuilder.a(defaultSoundUri);
        notificationBuilder.d = pendingIntent;

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // The fixed ID 0 makes each new message replace the previous notification rather than add
        // another.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.b());
    }
}
