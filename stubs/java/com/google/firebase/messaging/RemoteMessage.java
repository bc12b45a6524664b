// Stand-in for Firebase's message (not rebuilt): its bundle holds the sender under "from" and the
// data payload's entries.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    /** The message's bundle. */
    public final Bundle b;

    public RemoteMessage(Bundle bundle) {
        b = bundle;
    }

    /** The data payload: the bundle's texts but the sender. */
    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        for (String key : b.keySet()) {
            Object value = b.get(key);
            if (!"from".equals(key) && value instanceof String) {
                data.put(key, (String) value);
            }
        }
        return data;
    }
}
