/*
 * Whenever the instance ID token is refreshed, starts RegistrationIntentService so that a new
 * token is fetched and the topic subscriptions are renewed.
 */
package com.valdabex.ccrcellsstatus.gcm;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

public class CCRToolsIDListenerService extends InstanceIDListenerService {

    @Override
    public final void onTokenRefresh() {
        // Request a new registration token.
        Intent intent = new Intent(this, RegistrationIntentService.class);
        startService(intent);
    }
}
