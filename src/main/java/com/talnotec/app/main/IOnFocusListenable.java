/*
 * Single callback contract for learning when window focus is gained or lost.
 */
package com.talnotec.app.main;

public interface IOnFocusListenable {
    void onWindowFocusChanged(boolean hasFocus);
}
