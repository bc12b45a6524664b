package com.valdabex.ccrcellsstatus.common.communication;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state checks before talking to the portal.
 */
public class ServerUtils {

    private final Context context;

    public ServerUtils(Context context) {
        this.context = context;
    }

    /** True when a network is connected. */
    public boolean isConnected() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }
}
