package com.talnotec.app.network;

/**
 * Told when a request failed because the device is offline.
 */
public interface NoNetworkObserver {
    void onNoNetworkConnection();
}
