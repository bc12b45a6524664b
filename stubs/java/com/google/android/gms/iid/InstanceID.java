// Stand-in for Google Play services' instance id (not rebuilt): it gives one token per sender and
// scope, made once per process, and fails as the service does when no network is connected.
package com.google.android.gms.iid;

import android.content.Context;
import android.os.Bundle;

import com.valdabex.ccrcellsstatus.common.communication.ServerUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class InstanceID {
    private static final Map<String, String> TOKENS = new HashMap<>();
    private final Context context;

    private InstanceID(Context context) {
        this.context = context.getApplicationContext();
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID(context);
    }

    /** The token for a sender (or an app token) and a scope (or a topic). */
    public String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException {
        if (!new ServerUtils(context).isConnected()) {
            throw new IOException("SERVICE_NOT_AVAILABLE");
        }
        String key = authorizedEntity + "/" + scope;
        synchronized (TOKENS) {
            if (!TOKENS.containsKey(key)) {
                TOKENS.put(key, UUID.randomUUID().toString());
            }
            return TOKENS.get(key);
        }
    }
}
