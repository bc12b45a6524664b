/*
 * Reacts to Firebase instance-ID refreshes by reading a value from the FirebaseInstanceId
 * singleton and logging only whether it was empty, never the value itself.
 */
package com.valdabex.ccrcellsstatus.notifications;

import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    @Override
    public final void onTokenRefresh() {
        String refreshedToken = FirebaseInstanceId.getInstance().b();
        Log.d("MyFirebaseIIDService", "Refreshed token: " + (TextUtils.isEmpty(refreshedToken) ? "none" : "received"));
    }
}
