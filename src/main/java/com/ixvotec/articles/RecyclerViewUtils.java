/*
 * Reaches the RecyclerView inside a ViewPager2 and attaches one object that watches both its
 * touches and its scroll state. Touches record where the active pointer went down and how far it
 * has moved. When the list passes from idle to dragging, those offsets are compared with the
 * layout manager's axis, and the scroll is stopped if the motion leans the other way.
 */
package com.ixvotec.articles;

import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

/**
 * Helpers for the RecyclerView that a ViewPager2 pages with.
 */
public class RecyclerViewUtils {

    /**
     * The RecyclerView that the pager holds as its only child.
     */
    public static RecyclerView getRecyclerView(ViewPager2 pager) {
        return (RecyclerView) pager.getChildAt(0);
    }

    /**
     * Keeps a drag on the axis it started along: a drag that is mostly across the list's own
     * axis is not taken by the list, so it stays with the page's content, and the reverse.
     */
    public static void enforceSingleScrollDirection(RecyclerView recyclerView) {
        SingleScrollDirectionEnforcer enforcer = new SingleScrollDirectionEnforcer();
        // One object serves as both listeners so the offsets recorded from touches are read when
        // the scroll state changes. RecyclerView hands each touch to its item touch listeners
        // before acting on it, so dx and dy are current when dragging begins.
        recyclerView.addOnItemTouchListener(enforcer);
        recyclerView.addOnScrollListener(enforcer);
    }

    private static class SingleScrollDirectionEnforcer extends RecyclerView.OnScrollListener
            implements RecyclerView.OnItemTouchListener {
        private int scrollState = RecyclerView.SCROLL_STATE_IDLE;
        private int scrollPointerId = -1;
        private float initialTouchX, initialTouchY, dx, dy;

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            switch (e.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_POINTER_DOWN:
                    int index = e.getActionIndex();
                    scrollPointerId = e.getPointerId(index);
                    initialTouchX = e.getX(index);
                    initialTouchY = e.getY(index);
                    dx = 0;
                    dy = 0;
                    break;
                case MotionEvent.ACTION_MOVE:
                    int moveIndex = e.findPointerIndex(scrollPointerId);
                    // Once dragging has begun the offsets stop updating, so they stay as they were
                    // when the drag started. A pointer id that is missing from this event gives
                    // index -1 and is ignored.
                    if (moveIndex >= 0 && scrollState != RecyclerView.SCROLL_STATE_DRAGGING) {
                        dx = e.getX(moveIndex) - initialTouchX;
                        dy = e.getY(moveIndex) - initialTouchY;
                    }
                    break;
            }
            // Only observes: returning false leaves all touch handling to the RecyclerView.
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            int oldState = scrollState;
            scrollState = newState;
            if (oldState == RecyclerView.SCROLL_STATE_IDLE && newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (layoutManager == null) {
                    return;
                }
                boolean horizontal = layoutManager.canScrollHorizontally();
                boolean vertical = layoutManager.canScrollVertically();
                // Applies only when the layout manager scrolls along exactly one axis. For a
                // horizontal list with dx = 30 and dy = 90, |dy| > |dx|, so stopScroll is called
                // and the state goes back to idle.
                if (horizontal != vertical
                        && ((horizontal && Math.abs(dy) > Math.abs(dx)) || (vertical && Math.abs(dx) > Math.abs(dy)))) {
                    recyclerView.stopScroll();
                }
            }
        }
    }
}
