/*
 * Reports whether the device has a network that is available and connected, keeping the last
 * answer in the shared singleton. getInstance stores its context in a static field and returns the
 * same instance every time. isNetworkAvailable works from its own context argument.
 */
package com.mibenex.blurphoto.blurpics.Main;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class ConnectivityChecker {

    boolean connected = false;

    private static ConnectivityChecker instance = new ConnectivityChecker();

    ConnectivityManager connectivityManager;

    static Context appContext;

    public static ConnectivityChecker getInstance(Context context) {
        appContext = context;
        return instance;
    }

    /**
     * On an exception the error is printed and logged, and the previous value of connected is
     * returned: false unless an earlier check set it true.
     */
    public boolean isNetworkAvailable(Context context) {
        try {
            connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            connected = networkInfo != null && networkInfo.isAvailable()
                    && networkInfo.isConnected();
            return connected;

        } catch (Exception e) {
            System.out.println("CheckConnectivity Exception: " + e.getMessage());
            Log.v("connectivity", e.toString());
        }
        return connected;
    }

}
