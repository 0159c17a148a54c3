/*
 * Title-less confirm-or-cancel dialog that reports the user's choice through ActionCallback.
 */
package com.talnotec.app.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import com.talnotec.app.R;

public class WarningDialog extends Dialog {

    public interface ActionCallback {
        void onConfirm();

        void onCancel();
    }

    public WarningDialog(Context context, ActionCallback callback) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_warning);
        findViewById(R.id.warning_dialog_confirm_button).setOnClickListener(v -> {
            // The dialog is dismissed before the callback runs, so the callback can open another
            // dialog or finish the screen with this one already gone.
            dismiss();
            callback.onConfirm();
        });
        findViewById(R.id.warning_dialog_cancel_button).setOnClickListener(v -> {
            dismiss();
            callback.onCancel();
        });
    }
}
