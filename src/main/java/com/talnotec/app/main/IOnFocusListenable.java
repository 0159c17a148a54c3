package com.talnotec.app.main;

/**
 * A fragment told of its activity's window focus changes.
 */
public interface IOnFocusListenable {
    void onWindowFocusChanged(boolean hasFocus);
}
