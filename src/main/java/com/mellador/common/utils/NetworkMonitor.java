/*
 * Singleton that reports whether the device has an active network that is connected, as
 * ConnectivityManager sees it.
 */
package com.mellador.common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkMonitor {

    private static final class InstanceHolder {
        private static final NetworkMonitor instance = new NetworkMonitor();
    }

    public static NetworkMonitor getInstance() {
        return InstanceHolder.instance;
    }

    private NetworkMonitor() {
    }

    /**
     * Returns false when there is no active network, when it is not connected, or when any
     * exception is thrown, such as from a null context or a null service. The check itself never
     * throws.
     */
    public boolean hasInternetConnection(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            return info != null && info.isConnected();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
