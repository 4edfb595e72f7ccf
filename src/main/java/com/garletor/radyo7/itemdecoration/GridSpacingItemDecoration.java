package com.garletor.radyo7.itemdecoration;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.garletor.radyo7.util.Config;

/**
 * Gives each item offsets so that the gaps between columns come out equal.
 */
public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

    private int spanCount;
    private int spacing;
    private boolean includeEdge;
    private int headerNum;

    /**
     *
     * @param spanCount number of columns in grid view
     * @param spacing padding between items
     * @param includeEdge includes edge padding
     * @param headerNum marks the number of heading positions
     */
    public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge, int headerNum) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.includeEdge = includeEdge;
        this.headerNum = headerNum;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

        // Positions below headerNum are headers and get zero offsets.
        int position = parent.getChildAdapterPosition(view) - headerNum; // item position
        if (position >= 0) {
            int column = position % spanCount;
            if (!includeEdge) {
                // Example with spanCount 3 and spacing 30: left is 30/20/10 and right is 10/20/30.
                // Adjacent columns therefore share 20+10 = 30, with 30 at each outer edge.
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                if (Config.getLayoutDirection() == View.LAYOUT_DIRECTION_LTR) { // 0: LTR, 1: RTL
                    // Same example with the edge variant: left is 0/10/20 and right is 20/10/0.
                    // Gaps are 30 and the outer edges are 0. With spanCount 1 both sides are 0.
                    outRect.left = spacing * column / spanCount;
                    outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
                } else {
                    outRect.right = spacing * column / spanCount;
                    outRect.left = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
                }
                // The first row gets no top offset, and later rows get spacing/8, so 30 gives 3
                // after integer division. This branch never sets bottom.
                if (position >= spanCount) {
                    outRect.top = spacing / 8; // item top
                }
            }
        } else {
            outRect.left = 0;
            outRect.right = 0;
            outRect.top = 0;
            outRect.bottom = 0;
        }
    }
}
