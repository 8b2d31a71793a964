/*
 * Reports whether the active network is connected; a missing ConnectivityManager or no active
 * network counts as offline.
 */
package com.evvenex.dating.help;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

// Network state
public class Connectivity {

    /**
     * True when the device has a connected network.
     */
    public static boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null)
            return false;
        NetworkInfo info = cm.getActiveNetworkInfo();
        // A network that is still being set up is not yet connected and gives false.
        return info != null && info.isConnected();
    }
}
