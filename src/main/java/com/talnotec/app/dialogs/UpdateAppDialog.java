/*
 * Non-cancellable dialog that shows a message and a button opening the URL formed from
 * share_app_url and the package name.
 */
package com.talnotec.app.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.view.Window;
import android.widget.TextView;

import com.talnotec.app.R;
import com.talnotec.app.utility.Utils;

public class UpdateAppDialog extends Dialog {

    public static boolean messageShown = false;

    public UpdateAppDialog(Context context, String message) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_update_app);
        // Back and outside taps cannot close it, and the button does not dismiss it either, so the
        // dialog stays until other code dismisses it.
        setCancelable(false);
        ((TextView) findViewById(R.id.update_app_message)).setText(message);
        findViewById(R.id.update_app_button).setOnClickListener(v -> Utils.openURL(context,
                Uri.parse(context.getString(R.string.share_app_url, context.getPackageName()))));
    }
}
