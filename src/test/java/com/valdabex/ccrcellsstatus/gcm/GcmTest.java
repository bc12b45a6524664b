/*
 * Checks the push messaging services under Robolectric. A received message becomes notification 0,
 * which opens MainActivity. A token refresh starts RegistrationIntentService; running it
 * broadcasts registrationComplete inside the app's package and records in the default shared
 * preferences whether the token was sent. The registration helper drives that chain step by step,
 * since Robolectric records a started service without running it.
 */
package com.valdabex.ccrcellsstatus.gcm;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;

import com.valdabex.ccrcellsstatus.main.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GcmTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** A GCM message posts notification 0 with its text, opening the home screen. */
    @Test
    public void messagePostsNotificationZero() {
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("from", "/topics/global").putExtra("message", "Portal news");
        // startCommand(0, 1) delivers the message intent as the listener's first start.
        Robolectric.buildService(PortalGCMListenerService.class, message).create().startCommand(0, 1);

        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(0);
        assertEquals("Portal news", shadowOf(notification).getContentText());
        // The content intent is a PendingIntent, and its saved intent shows which activity a tap
        // on the notification opens.
        Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
    }

    /** Runs the registration that a token refresh starts. */
    private boolean refreshToken() {
        Robolectric.buildService(CCRToolsIDListenerService.class).create().startCommand(0, 1);
        // The ID listener only asks for the service to start. The test then builds the
        // registration service itself with that same intent and calls onHandleIntent directly.
        Intent registration = shadowOf(app).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), registration.getComponent().getClassName());
        Robolectric.buildService(RegistrationIntentService.class, registration).create().get().onHandleIntent(registration);

        // get(0) relies on registration sending the first broadcast of the test.
        Intent complete = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("registrationComplete", complete.getAction());
        assertEquals(app.getPackageName(), complete.getPackage());
        return PreferenceManager.getDefaultSharedPreferences(app).getBoolean("sentTokenToServer", false);
    }

    /** A token refresh registers again: the token and the topic subscription are stored as sent. */
    @Test
    public void tokenRefreshRegisters() {
        // The flag starts false, so a successful run must set it to true.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("sentTokenToServer", false).apply();
        assertTrue(refreshToken());
    }

    /** Without a network the token fails: stored as not sent, and completion is still broadcast. */
    @Test
    public void failingTokenStoresNotSent() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("sentTokenToServer", true).apply();
        // With no active network the token request fails. The flag was set true beforehand, so it
        // must end false.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertFalse(refreshToken());
    }
}
