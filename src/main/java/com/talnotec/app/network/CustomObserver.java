/*
 * Base RxJava observer that sends each error to onCustomError when the device is online, and to
 * onNoNetworkConnection, which does nothing unless overridden, when it is offline.
 */
package com.talnotec.app.network;

import com.talnotec.app.utility.Utils;

import rx.Observer;

public abstract class CustomObserver<T> implements Observer<T>, NoNetworkObserver {
    private static final String TAG = "CustomObserver";

    @Override
    public void onError(Throwable e) {
        // Connectivity is checked when the error arrives, not when the request started.
        if(Utils.isConnectedToInternet()){
            onCustomError(e);
        } else {
            onNoNetworkConnection();
        }
    }

    public abstract void onCustomError(Throwable e);

    @Override
    public void onNoNetworkConnection() {}
}
