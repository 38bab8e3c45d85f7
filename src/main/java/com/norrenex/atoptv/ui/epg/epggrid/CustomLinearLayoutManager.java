/*
 * Stops horizontal focus at the first and last items by handing back the focused view, and leaves
 * every other move to LinearLayoutManager.
 */
package com.norrenex.atoptv.ui.epg.epggrid;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * CustomLinearLayoutManager is a custom LinearLayoutManager that prevents losing focus completely when
 * navigating through RecyclerView items.
 */
public class CustomLinearLayoutManager extends LinearLayoutManager {
    public CustomLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public View onInterceptFocusSearch(View focused, int direction) {
        // With 5 items, left on position 0 or right on position 4 returns focused, so focus stays
        // put; up and down are never intercepted here.
        if (direction == View.FOCUS_LEFT && getPosition(focused) == 0) {
            return focused;
        }

        if (direction == View.FOCUS_RIGHT && getPosition(focused) == getItemCount() - 1) {
            return focused;
        }

        return super.onInterceptFocusSearch(focused, direction);
    }
}
