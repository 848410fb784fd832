/*
 * Reports whether Wi-Fi is connected or connecting. A device without Wi-Fi gets null network info
 * and so returns false.
 */
package com.ia.cinepolisklic.view.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class UtilsNetwork {
    public static boolean isWifi(Context context){
        ConnectivityManager connMgr = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        return wifi != null && wifi.isConnectedOrConnecting();
    }
}
