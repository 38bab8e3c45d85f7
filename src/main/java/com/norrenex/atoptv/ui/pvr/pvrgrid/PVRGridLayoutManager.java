/*
 * Limits where D-pad focus can go in a grid. onInterceptFocusSearch reads the focused item's span
 * column and row group. A left move from the first fully visible item goes to the hosting
 * PVRActivity. Focus stays put at the left edge and on the top row, and every other move uses the
 * default search.
 */
package com.norrenex.atoptv.ui.pvr.pvrgrid;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;

import com.norrenex.atoptv.ui.pvr.PVRActivity;

public class PVRGridLayoutManager extends GridLayoutManager {

    public PVRGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    @Override
    public View onInterceptFocusSearch(View focused, int direction) {
        int spanIndex = ((LayoutParams) focused.getLayoutParams()).getSpanIndex();
        int spanGroup = getSpanSizeLookup().getSpanGroupIndex(getPosition(focused), getSpanCount());
        if (direction == View.FOCUS_LEFT && getPosition(focused) == findFirstCompletelyVisibleItemPosition()) {
            ((PVRActivity) focused.getContext()).updateFocus();
            return focused;
        } else if (direction == View.FOCUS_LEFT && ((getLayoutDirection() == View.LAYOUT_DIRECTION_RTL && spanIndex > 0) || (getLayoutDirection() == View.LAYOUT_DIRECTION_LTR && spanIndex == 0))) {
            return focused;
        } else if (direction == View.FOCUS_UP && spanGroup == 0) {
            return focused;
        }else {
            return super.onInterceptFocusSearch(focused, direction);
        }
    }
}
