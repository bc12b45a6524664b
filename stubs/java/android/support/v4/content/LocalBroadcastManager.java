// Stand-in for the support library's LocalBroadcastManager: a broadcast limited to this app's
// package, so only this app's receivers get it.
package android.support.v4.content;

import android.content.Context;
import android.content.Intent;

public class LocalBroadcastManager {
    private final Context context;

    private LocalBroadcastManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static LocalBroadcastManager getInstance(Context context) {
        return new LocalBroadcastManager(context);
    }

    /** Sends the broadcast. */
    public void a(Intent intent) {
        context.sendBroadcast(new Intent(intent).setPackage(context.getPackageName()));
    }
}
