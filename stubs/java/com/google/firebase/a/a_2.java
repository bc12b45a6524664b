// Stand-in for Firebase Analytics (not rebuilt): events are written to the log.
package com.google.firebase.a;

import android.os.Bundle;
import android.util.Log;

public class a_2 {

    /** Logs an event with its parameters. */
    public void a(String name, Bundle params) {
        Log.i("Analytics", "event " + name + " " + params);
    }
}
