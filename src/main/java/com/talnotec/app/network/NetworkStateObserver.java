/*
 * Watches connectivity broadcasts and tells a listener only when the connected state flips between
 * up and down. start registers a receiver on the application context and takes a baseline reading
 * at once. Each later broadcast re-reads the state through Utils.isConnectedToInternet and
 * compares it with the stored value. start and stop each return early when already started or
 * stopped, so repeated calls never register or unregister twice.
 */
package com.talnotec.app.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;

import com.talnotec.app.utility.Utils;

public class NetworkStateObserver {

    public interface NetworkStateListener {
        void onNetworkAlive();

        void onNetworkDown();
    }

    private final NetworkStateListener listener;
    private Context context;
    /**
     * Null until the first reading. It stays set across stop, so a restart compares against the
     * last known state.
     */
    private Boolean connected;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            update();
        }
    };

    public NetworkStateObserver(NetworkStateListener listener) {
        this.listener = listener;
    }

    public void start(Context context) {
        if (this.context != null) return;
        this.context = context.getApplicationContext();
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.context.registerReceiver(receiver, filter);
        }
        update();
    }

    public void stop() {
        if (context == null) return;
        context.unregisterReceiver(receiver);
        context = null;
    }

    private void update() {
        boolean now = Utils.isConnectedToInternet();
        Boolean before = connected;
        connected = now;
        // The first reading only records a baseline. Example: null then false is silent, false
        // then true calls onNetworkAlive, and true then true is silent.
        if (before == null || before == now) return;
        if (now) {
            listener.onNetworkAlive();
        } else {
            listener.onNetworkDown();
        }
    }
}
