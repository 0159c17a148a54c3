/*
 * Mentions-capable text field that reports its length, counter state and send-button validity to a
 * TextControlEventDispatcher after every edit. setTextController stores the limit and the blank
 * rule, installs one TextWatcher and dispatches once at once, so the UI reflects any existing
 * text. A back-key release is also forwarded to the dispatcher. With no dispatcher set, nothing is
 * reported.
 */
package com.talnotec.app.utility.customviews;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;

import com.linkedin.android.spyglass.ui.MentionsEditText;

public class EditTextOutputControllerWidget extends MentionsEditText {

    private static final int COUNTER_THRESHOLD = 50;

    private TextControlEventDispatcher dispatcher;
    private int maxChars;
    private boolean blankTextAllowed;
    private TextWatcher controllerWatcher;

    public EditTextOutputControllerWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTextController(TextControlEventDispatcher dispatcher, int maxChars, boolean blankTextAllowed) {
        this.dispatcher = dispatcher;
        this.maxChars = maxChars;
        this.blankTextAllowed = blankTextAllowed;

        // Only the first call adds a watcher. Later calls just change the stored limit and rule,
        // so edits are never reported twice.
        if (controllerWatcher == null) {
            controllerWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    dispatchTextState();
                }
            };
            addTextChangedListener(controllerWatcher);
        }

        dispatchTextState();
    }

    /**
     * Swaps the receiver without dispatching, so the new dispatcher hears nothing until the next
     * edit.
     */
    public void setDispatcher(TextControlEventDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    private void dispatchTextState() {
        if (dispatcher == null) {
            return;
        }

        String text = getText() != null ? getText().toString() : "";
        int length = text.length();
        boolean overLimit = length > maxChars;

        // Callbacks run in this order on each edit: count, counter colour, counter visibility,
        // then send button.
        dispatcher.characterCount(length);

        if (overLimit) {
            dispatcher.displayColoredCounter();
        } else {
            dispatcher.displayStandardCounterColor();
        }

        // Example with maxChars 200: 160 characters leaves 40, which is under 50, so the counter
        // shows. At 210 characters the text is over the limit, so the counter turns coloured and
        // sending is disabled.
        if (maxChars - length < COUNTER_THRESHOLD) {
            dispatcher.showCounter();
        } else {
            dispatcher.hideCounter();
        }

        // Whitespace-only text counts as blank, so "   " disables sending unless blank text is
        // allowed.
        if (overLimit || (!blankTextAllowed && text.trim().isEmpty())) {
            dispatcher.invalidateSendButton();
        } else {
            dispatcher.validateSendButton();
        }
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Reacting only on ACTION_UP fires once per press. super still handles the key afterwards.
        if (dispatcher != null && keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            dispatcher.onBackPressed();
        }
        return super.onKeyPreIme(keyCode, event);
    }

    public interface TextControlEventDispatcher {
        void characterCount(int currentTextLength);

        void displayColoredCounter();

        void displayStandardCounterColor();

        void invalidateSendButton();

        void validateSendButton();

        void showCounter();

        void hideCounter();

        void onBackPressed();
    }
}
