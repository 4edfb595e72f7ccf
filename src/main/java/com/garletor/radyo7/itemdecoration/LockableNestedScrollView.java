package com.garletor.radyo7.itemdecoration;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.core.widget.NestedScrollView;

/**
 * NestedScrollView that setScrollingEnabled can lock. The lock is only checked on ACTION_DOWN, the
 * event that starts a gesture.
 */
public class LockableNestedScrollView extends NestedScrollView  {

    // true if we can scroll (not locked)
    // false if we cannot scroll (locked)
    private boolean scrollable = true;

    public LockableNestedScrollView(Context context) {
        super(context);
    }

    public LockableNestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LockableNestedScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // getAction() keeps pointer-index bits, so secondary-pointer events never match these
        // cases and go to the default.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // if we can scroll pass the event to the superclass
                if (scrollable) { return super.onTouchEvent(ev); }
                // only continue to handle the touch event if scrolling enabled
                return scrollable; // scrollable is always false at this point
            case MotionEvent.ACTION_UP:
                if (scrollable) { return super.onTouchEvent(ev); }
            default:
                return super.onTouchEvent(ev);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            // Not intercepting at ACTION_DOWN while locked leaves the down event to child views.
            // Later events of the gesture still reach the default branch.
            case MotionEvent.ACTION_DOWN:
                // if we can scroll pass the event to the superclass
                if (scrollable) { return super.onInterceptTouchEvent(ev); }
                // only continue to handle the touch event if scrolling enabled
                return scrollable; // scrollable is always false at this point
            default:
                return super.onInterceptTouchEvent(ev);
        }
    }

    /**
     * Call this method to Enable or Disable scrolling.
     */
    public void setScrollingEnabled(boolean enabled) {
        scrollable = enabled;
    }
}
