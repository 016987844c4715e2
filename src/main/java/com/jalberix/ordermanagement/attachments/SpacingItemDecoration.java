/*
 * Spaces grid cells so that neighbouring columns are spacing pixels apart while the outer left and
 * right edges get none. Every row after the first also gets spacing on top. Each cell gives up the
 * same total width, so the columns stay equal.
 */
package com.jalberix.ordermanagement.attachments;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

    private int spacing;
    private int spanCount;

    /**
     * spanCount must be at least 1, since getItemOffsets divides the parent width by it in integer
     * arithmetic.
     */
    public SpacingItemDecoration(final int spacing, final int spanCount) {
        this.spacing = spacing;
        this.spanCount = spanCount;
    }

    @Override
    public void getItemOffsets(final Rect outRect, final View view, final RecyclerView parent, final RecyclerView.State state) {
        final float fullHorizontalGap = spacing * (spanCount - 1);
        final float gap = (parent.getWidth() - fullHorizontalGap) / spanCount;
        // Each cell's share of the total gap, rounded by int truncation. With width 300, spanCount
        // 3 and spacing 8: the full gap is 16, gap = 284/3 = 94.67 and halfGap = 100 - 94 = 6. The
        // first column gets right 6, the middle column left 2 and right 2, and the last column
        // left 6, so each inner gap is 8.
        final int halfGap = parent.getWidth() / spanCount - (int) gap;
        final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
        final int position = params.getViewLayoutPosition();
        if (position < spanCount) {
            outRect.top = 0;
        } else {
            outRect.top = spacing;
        }
        if (position % spanCount == 0) {
            outRect.left = 0;
            outRect.right = halfGap;
        } else if ((position + 1) % spanCount == 0) {
            outRect.right = 0;
            outRect.left = halfGap;
        } else if (position % spanCount == 1) {
            outRect.left = spacing - halfGap;
            if ((position + 2) % spanCount == 0) {
                outRect.right = spacing - halfGap;
            } else {
                outRect.right = spacing / 2;
            }
        } else if ((position + 2) % spanCount == 0) {
            outRect.left = spacing / 2;
            outRect.right = spacing - halfGap;
        } else {
            outRect.left = spacing / 2;
            outRect.right = spacing / 2;
        }
        outRect.bottom = 0;
    }
}
