/*
 * Ignores a click that comes less than 600 ms after the last accepted click and passes all others
 * to onWatchedClick.
 */
package com.talnotec.app.main.widget;

import android.os.SystemClock;
import android.view.View;

public abstract class ClickWatcher implements View.OnClickListener {

    private static final long MIN_CLICK_INTERVAL = 600;

    private long lastClickTime = 0;

    @Override
    public final void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        // A lastClickTime of 0 means no earlier click, so the first click is always accepted. For
        // example, with a click accepted at 1000, a click at 1500 is dropped and one at 1600 is
        // accepted. A dropped click does not restart the interval.
        if (lastClickTime != 0 && now - lastClickTime < MIN_CLICK_INTERVAL) {
            return;
        }
        lastClickTime = now;
        onWatchedClick(v);
    }

    public abstract void onWatchedClick(View v);
}
