// Stand-in for the Google Play services analytics instance (not rebuilt): one per process, holding
// the analytics logger.
package com.google.android.gms.c;

import android.content.Context;

import com.google.firebase.a.a_2;

public class ah {

    private static ah instance;

    /** The analytics logger of this instance. */
    public final a_2 g = new a_2();

    /** The instance of this process. */
    public static synchronized ah a(Context context) {
        if (instance == null) {
            instance = new ah();
        }
        return instance;
    }
}
