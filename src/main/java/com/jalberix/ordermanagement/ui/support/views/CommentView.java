package com.jalberix.ordermanagement.ui.support.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * The field where the driver writes a comment to an order.
 */
public class CommentView extends AppCompatEditText {

    /**
     * This constructor is the one layout inflation calls; all styling comes from the attributes.
     */
    public CommentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
