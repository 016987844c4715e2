/*
 * Turns on indeterminate mode after the layout attributes are applied, so the spinner runs without
 * a set progress value.
 */
package com.jalberix.ordermanagement.ui.support.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * An indeterminate circular progress spinner.
 */
public class CircularProgressView extends ProgressBar {

    public CircularProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }
}
