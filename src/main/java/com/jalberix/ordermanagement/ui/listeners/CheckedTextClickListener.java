/*
 * A click listener that flips the check state itself and then passes the result to a subclass.
 */
package com.jalberix.ordermanagement.ui.listeners;

import android.view.View;
import android.widget.CheckedTextView;

/**
 * Toggles the clicked CheckedTextView and reports its new state.
 */
public abstract class CheckedTextClickListener implements View.OnClickListener {

    @Override
    public void onClick(View view) {
        // The cast requires the listener to be set only on a CheckedTextView; any other view
        // throws ClassCastException.
        CheckedTextView checkedTextView = (CheckedTextView) view;
        checkedTextView.toggle();
        // newValue is the state after the toggle.
        onCheckChanged(checkedTextView, checkedTextView.isChecked());
    }

    public abstract void onCheckChanged(CheckedTextView checkedTextView, boolean newValue);
}
