/*
 * Adds no behaviour to AppCompatTextView; its only constructor takes the attributes that layout
 * inflation passes in.
 */
package com.talnotec.app.main.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class ProgressTextView extends AppCompatTextView {

    public ProgressTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
