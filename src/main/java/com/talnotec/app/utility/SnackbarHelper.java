/*
 * Shows a long message as a Snackbar on an Activity's content view. It uses a Toast instead when
 * the context is not an Activity or that view can't be found.
 */
package com.talnotec.app.utility;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.google.android.material.snackbar.Snackbar;

public class SnackbarHelper {

    private final Context context;

    public SnackbarHelper(Context context) {
        this.context = context;
    }

    public void showSnackBarWithText(String text) {
        // A null context or null text shows nothing.
        if (context == null || text == null) return;
        if (context instanceof Activity) {
            // android.R.id.content is the root that holds the Activity's layout, which gives the
            // Snackbar a parent to attach to.
            View view = ((Activity) context).findViewById(android.R.id.content);
            if (view != null) {
                Snackbar.make(view, text, Snackbar.LENGTH_LONG).show();
                return;
            }
        }
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }
}
