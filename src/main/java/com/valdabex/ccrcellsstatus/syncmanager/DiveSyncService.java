/*
 * Exposes the dive sync adapter to the sync framework. One adapter is created lazily under a
 * static lock and shared by every instance of this service. Binding returns that adapter's binder.
 */
package com.valdabex.ccrcellsstatus.syncmanager;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class DiveSyncService extends Service {
    private static final Object SYNC_LOCK = new Object();
    private static DiveSyncAdapter syncAdapter = null;

    @Override
    public void onCreate() {
        synchronized (SYNC_LOCK) {
            if (syncAdapter == null) {
                syncAdapter = new DiveSyncAdapter(getApplicationContext());
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return syncAdapter.getSyncAdapterBinder();
    }
}
