/*
 * Obtains a GCM registration token and subscribes it to the app's topics, running on the
 * IntentService worker thread. The outcome is stored as the "sentTokenToServer" flag in the
 * default shared preferences: true on success, false on any exception. A local
 * "registrationComplete" broadcast is sent in both cases.
 */
package com.valdabex.ccrcellsstatus.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.valdabex.ccrcellsstatus.R;
import com.google.android.gms.gcm.GcmPubSub;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import java.io.IOException;

public class RegistrationIntentService extends IntentService {

    /**
     * Each entry is subscribed as "/topics/" plus its name, here "/topics/global".
     */
    private static final String[] topics = {"global"};

    public RegistrationIntentService() {
        // The name labels the service's worker thread.
        super("RegistrationIntentSrv");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        String token;
        try {
            InstanceID instanceID = InstanceID.getInstance(this);
            // Uses the sender id from resources. The call is blocking, which onHandleIntent's
            // worker thread allows.
            token = instanceID.getToken(getString(R.string.gcm_defaultSenderId),
                    GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
            Log.i("RegistrationIntentSrv", "GCM Registration Token received");

            subscribeToTopics(token);

            // Remember whether the token registration succeeded.
            sharedPreferences.edit().putBoolean("sentTokenToServer", true).apply();
        } catch (Exception e) {
            // Any failure lands here and clears the flag, including the IllegalArgumentException
            // thrown by the checks in subscribeToTopics.
            Log.d("RegistrationIntentSrv", "Failed to complete token refresh", e);

            sharedPreferences.edit().putBoolean("sentTokenToServer", false).apply();
        }
        // Notify that registration has completed.
        Intent registrationComplete = new Intent("registrationComplete");
        LocalBroadcastManager.getInstance(this).a(registrationComplete);
    }

    /**
     * Subscribe to any GCM topics of interest, as defined by the topics constant.
     *
     * @param token GCM token
     * @throws IOException if the subscription request fails
     */
    private void subscribeToTopics(String token) throws IOException {
        GcmPubSub pubSub = GcmPubSub.getInstance(this);
        for (String topic : topics) {
            String fullTopic = "/topics/" + topic;
            // A null or empty token fails before any subscription is attempted.
            if (token == null || token.isEmpty()) {
                throw new IllegalArgumentException("Invalid appInstanceToken: " + token);
            }

            if (fullTopic == null || !GcmPubSub.b.matcher(fullTopic).matches()) {
                throw new IllegalArgumentException("Invalid topic name: " + fullTopic);
            }

            // The extras carry the full topic under "gcm.topic" for the token request.
            Bundle extras = new Bundle();
            extras.putString("gcm.topic", fullTopic);

            pubSub.a_4.getToken(token, fullTopic, extras);
        }
    }

}
