/*
 * Robolectric tests of the two messaging services. receive builds a messaging intent, adds only
 * the texts that are not null, and runs the service through create and startCommand. The tests
 * then read the notification manager's shadow, and opened unwraps the intent behind a
 * notification's PendingIntent.
 */
package com.valdabex.ccrcellsstatus.notifications;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.valdabex.ccrcellsstatus.main.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class FirebaseMessagingTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private void receive(String title, String content) {
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("from", "/topics/global");
        if (title != null) {
            message.putExtra("title", title);
        }
        if (content != null) {
            message.putExtra("content", content);
        }
        // startCommand hands the intent to the service the way the system delivers a message.
        Robolectric.buildService(MyFirebaseMessagingService.class, message).create().startCommand(0, 1);
    }

    private Intent opened(Notification notification) {
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    /** A data message posts notification 4 opening the home screen with its texts; the next one replaces them. */
    @Test
    public void dataMessagesPostNotificationFour() {
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // A message with neither title nor content posts no notification.
        receive(null, null);
        assertEquals(0, shadowOf(manager).size());

        receive("New firmware", "Update your handset");
        Notification notification = shadowOf(manager).getNotification(4);
        assertEquals("New firmware", shadowOf(notification).getContentTitle());
        Intent intent = opened(notification);
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("New firmware", intent.getStringExtra("title"));
        assertEquals("Update your handset", intent.getStringExtra("content"));

        // A second post under id 4 replaces the first one, so the count stays at 1 and the absent
        // title is left out of the intent.
        receive(null, "Only content");
        assertEquals(1, shadowOf(manager).size());
        intent = opened(shadowOf(manager).getNotification(4));
        assertNull(intent.getStringExtra("title"));
        assertEquals("Only content", intent.getStringExtra("content"));
    }

    /** A token refresh logs that a token arrived, without the token. */
    @Test
    public void tokenRefreshLogsArrival() {
        // This checks only that the arrival was logged; the logged message carries no token.
        Robolectric.buildService(MyFirebaseInstanceIDService.class).create().startCommand(0, 1);
        assertTrue(ShadowLog.getLogsForTag("MyFirebaseIIDService").stream()
                .anyMatch(log -> log.msg.equals("Refreshed token: received")));
    }
}
