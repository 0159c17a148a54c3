/*
 * Asks the user to confirm switching a video between free and premium, and passes a confirmation
 * on to a listener. setSubscriptionContentActionListener must be called before
 * showFreeOrPremiumDialog, because the dialog is built with that context and confirms through that
 * listener.
 */
package com.talnotec.app.main.videos;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import com.talnotec.app.R;

public class VideoInteractorDialog {

    private Context context;
    private SubscriptionContentActionListener listener;

    public void setSubscriptionContentActionListener(Context context, SubscriptionContentActionListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void showFreeOrPremiumDialog(String rate) {
        // A rate of "0" asks whether to make the video premium. Any other value, including null,
        // asks whether to make it free.
        int message = "0".equals(rate) ? R.string.video_make_premium_question : R.string.video_make_free_question;
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(R.string.video_dialog_confirm, (dialog, which) -> listener.onSubscriptionContentAction())
                .setNegativeButton(R.string.video_dialog_cancel, null)
                .show();
    }

    public interface SubscriptionContentActionListener {
        void onSubscriptionContentAction();
    }
}
