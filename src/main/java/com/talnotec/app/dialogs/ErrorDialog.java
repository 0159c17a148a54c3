/*
 * Title-less error dialog created only through newInstance. It has a title, a message and an OK
 * button that dismisses it by default. displayError fills the text and shows the dialog in one
 * call.
 */
package com.talnotec.app.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.talnotec.app.R;

public class ErrorDialog extends Dialog {

    private final TextView titleView;
    private final TextView messageView;
    private final Button okButton;

    private ErrorDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_error);
        titleView = findViewById(R.id.error_dialog_title);
        messageView = findViewById(R.id.error_dialog_message);
        okButton = findViewById(R.id.error_dialog_ok_button);
        // setOkButtonOnClickListener replaces this listener, so a custom listener must dismiss the
        // dialog itself if that is wanted.
        okButton.setOnClickListener(v -> dismiss());
    }

    public static ErrorDialog newInstance(Context context) {
        return new ErrorDialog(context);
    }

    public void setErrorMessage(String message) {
        messageView.setText(message);
    }

    public void setOkButtonOnClickListener(View.OnClickListener listener) {
        okButton.setOnClickListener(listener);
    }

    public void displayError(String message) {
        setErrorMessage(message);
        show();
    }

    public void displayError(String title, String message) {
        // Without a title argument, the layout's own title text stays.
        titleView.setText(title);
        displayError(message);
    }
}
