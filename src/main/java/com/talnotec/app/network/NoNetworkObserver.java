/*
 * Callback for reporting that no network connection is available.
 */
package com.talnotec.app.network;

public interface NoNetworkObserver {
    void onNoNetworkConnection();
}
