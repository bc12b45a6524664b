// Stand-in for Google Play services' GCM (not rebuilt): the scope of a GCM token.
package com.google.android.gms.gcm;

public class GoogleCloudMessaging {
    public static final String INSTANCE_ID_SCOPE = "GCM";
}
