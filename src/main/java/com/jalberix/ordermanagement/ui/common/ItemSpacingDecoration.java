package com.jalberix.ordermanagement.ui.common;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Spacing around the items of a vertical list: on both sides and below every item, and above the
 * first one, so neighbouring items are one spacing apart.
 */
public class ItemSpacingDecoration extends RecyclerView.ItemDecoration {

    private final int spacing;

    public ItemSpacingDecoration(int spacingPx) {
        this.spacing = spacingPx;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        outRect.left = spacing;
        outRect.right = spacing;
        outRect.bottom = spacing;
        // Only adapter position 0 gets top spacing; the others rely on the bottom spacing of the
        // item above. A view being removed reports NO_POSITION and gets none.
        outRect.top = parent.getChildAdapterPosition(view) == 0 ? spacing : 0;
    }
}
