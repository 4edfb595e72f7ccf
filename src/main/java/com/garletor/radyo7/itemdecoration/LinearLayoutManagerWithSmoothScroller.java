/*
 * Vertical-by-default LinearLayoutManager whose smooth scroll lands the target item at the start
 * of the list. Each smoothScrollToPosition call builds a new TopSnappedSmoothScroller. That
 * scroller takes its direction from this manager and always snaps the item's start edge to the
 * list's start.
 */
package com.garletor.radyo7.itemdecoration;

import android.content.Context;
import android.graphics.PointF;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

public class LinearLayoutManagerWithSmoothScroller extends LinearLayoutManager {

    public LinearLayoutManagerWithSmoothScroller(Context context) {
        // Defaults to vertical and not reversed.
        super(context, VERTICAL, false);
    }

    public LinearLayoutManagerWithSmoothScroller(Context context,
                                                 int orientation,
                                                 boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView,
                                       RecyclerView.State state, int position) {
        recyclerView.setDrawingCacheEnabled(false);

        RecyclerView.SmoothScroller smoothScroller = new TopSnappedSmoothScroller(recyclerView.getContext());

        smoothScroller.setTargetPosition(position);

        startSmoothScroll(smoothScroller);
    }

    private class TopSnappedSmoothScroller extends LinearSmoothScroller {

        public TopSnappedSmoothScroller(Context context) {
            super(context);
        }

        @Override
        public PointF computeScrollVectorForPosition(int targetPosition) {
            // Takes the direction from the outer manager, so orientation and reverseLayout are
            // respected when deciding which way to scroll.
            return LinearLayoutManagerWithSmoothScroller.this.computeScrollVectorForPosition(targetPosition);
        }

        @Override
        protected int getVerticalSnapPreference() {
            // Aligns the target's top edge with the list's top. LinearSmoothScroller's default
            // would stop a downward scroll with the item at the bottom.
            return SNAP_TO_START;
        }

    }
}
