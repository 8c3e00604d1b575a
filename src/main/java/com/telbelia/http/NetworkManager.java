package com.telbelia.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;

/**
 * Watches the device's network from the application's start.
 */
public final class NetworkManager {
    private static final NetworkManager instance = new NetworkManager();
    private volatile boolean connected;

    public static NetworkManager shared() {
        return instance;
    }

    public void start(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        connected = info != null && info.isConnected();
        manager.registerDefaultNetworkCallback(new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                connected = true;
            }

            @Override
            public void onLost(Network network) {
                connected = false;
            }
        });
    }

    public boolean isConnected() {
        return connected;
    }
}
