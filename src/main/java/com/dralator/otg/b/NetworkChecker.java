/*
 * Reports whether the device is online by asking the system ConnectivityManager about its active
 * network.
 */
package com.dralator.otg.b;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkChecker {
    private Context context;

    public NetworkChecker(Context context) {
        this.context = context;
    }

    /**
     * True when there is an active network and it is connected.
     */
    public boolean isConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        // Offline there is no active network, so the null check gives false instead of throwing.
        return activeNetwork != null && activeNetwork.isConnected();
    }
}
