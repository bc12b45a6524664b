// Stand-in for Google Play services' topic subscriptions (not rebuilt): a topic is subscribed by
// taking a token for the app's token and the topic from the instance id.
package com.google.android.gms.gcm;

import android.content.Context;

import com.google.android.gms.iid.InstanceID;

import java.util.regex.Pattern;

public class GcmPubSub {
    /** The form of a topic name. */
    public static final Pattern b = Pattern.compile("/topics/[a-zA-Z0-9-_.~%]{1,900}");

    /** The instance id that the subscriptions go through. */
    public final InstanceID a_4;

    private GcmPubSub(Context context) {
        a_4 = InstanceID.getInstance(context);
    }

    public static GcmPubSub getInstance(Context context) {
        return new GcmPubSub(context);
    }
}
