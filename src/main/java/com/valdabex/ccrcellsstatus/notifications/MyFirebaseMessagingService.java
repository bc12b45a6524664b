/*
 * Turns an incoming Firebase message into a system notification. The title and body come only from
 * the data payload keys "title" and "content". When both are empty or absent, nothing is shown.
 * Otherwise, tapping the notification opens MainActivity with the same two strings as intent
 * extras.
 */
package com.valdabex.ccrcellsstatus.notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.valdabex.ccrcellsstatus.R;
import com.valdabex.ccrcellsstatus.main.activity.MainActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public final void onMessageReceived(RemoteMessage messageReceived) {
        Log.d("MyFirebaseMsgService", "From: " + messageReceived.b.getString("from"));


        // Both stay null when the data payload is empty, and the check below treats that as
        // nothing to show.
        String messageBody = null, messageTitle = null;
        // Check if message contains a data payload.
        if (messageReceived.getData().size() > 0) {
            Log.d("MyFirebaseMsgService", "Message data payload: " + messageReceived.getData());

            messageBody = messageReceived.getData().get("content");
            Log.d("MyFirebaseMsgService", "Message data Body: " + messageBody);

            messageTitle = messageReceived.getData().get("title");
            Log.d("MyFirebaseMsgService", "Message data Title: " + messageTitle);
        }

        // TextUtils.isEmpty treats null and "" alike, so a message carrying only one of the two
        // keys still produces a notification.
        if (TextUtils.isEmpty(messageTitle) && TextUtils.isEmpty(messageBody)) {
            Log.d("MyFirebaseMsgService", "No Notification to send");
        } else {
            Log.d("MyFirebaseMsgService", "sendNotification : " + messageTitle + " / " + messageBody);
            final Intent intent = new Intent(this, MainActivity.class);
            // SINGLE_TOP delivers the intent to a MainActivity already at the top of the stack
            // instead of starting another copy.
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("title", messageTitle);
            intent.putExtra("content", messageBody);

            // With FLAG_UPDATE_CURRENT and the fixed request code 12, one PendingIntent is reused
            // and its extras are overwritten, so a tap opens with the latest title and content.
            final PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 12, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            final Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            final NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                    .a(R.drawable.ic_start_install)
                    .a(messageTitle)
                    .b(messageBody);
            notificationBuilder.b(Notification.FLAG_AUTO_CANCEL);
            final NotificationCompat.Builder soundBuilder = notificationBuilder.a(defaultSoundUri);
            // The notify call that follows uses the fixed id 4, so each new message replaces the
            // notification already shown instead of adding another.
            soundBuilder.d = resultPendingIntent;

            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify(4, soundBuilder.b());
        }
    }
}
