/*
 * Builds both labels in code: the key from the layout's android:text, and a value label that stays
 * hidden until setValueVisibility shows it. Callers fill the value with setValue, from either a
 * string resource or a plain string.
 */
package com.jalberix.ordermanagement.ui.support.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A settings row: the key (the layout's android:text) on the left and its current value on the
 * right. A disabled row is dimmed and ignores clicks.
 */
public class KeyValueTextView extends LinearLayout {

    private final TextView keyView;
    private final TextView valueView;

    public KeyValueTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setClickable(true);

        // Reads only the text attribute. Index 0 is its place in the one-entry array, and recycle
        // hands the array back once the text is copied.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        CharSequence key = a.getText(0);
        a.recycle();

        keyView = new TextView(context);
        keyView.setText(key);
        // Zero width with weight 1 makes the key take all the space the value leaves, which pushes
        // the value to the right edge.
        addView(keyView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        valueView = new TextView(context);
        valueView.setVisibility(GONE);
        addView(valueView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setValueVisibility(int visibility) {
        valueView.setVisibility(visibility);
    }

    public void setValue(int resId) {
        valueView.setText(resId);
    }

    public void setValue(String value) {
        valueView.setText(value);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        keyView.setEnabled(enabled);
        valueView.setEnabled(enabled);
        setAlpha(enabled ? 1f : 0.5f);
    }
}
