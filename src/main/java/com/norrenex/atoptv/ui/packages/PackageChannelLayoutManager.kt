/*
 * Grid layout manager that overrides D-pad focus movement. A direction becomes a position offset,
 * a full row for up or down and one item for left or right. A move past the row edge or the
 * adapter range keeps the current position, so focus stays put at borders.
 */
package com.norrenex.atoptv.ui.packages

import android.content.Context
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

class PackageChannelLayoutManager : GridLayoutManager {

    constructor(context: Context, spanCount: Int, orientation: Int, reverseLayout: Boolean) : super(
        context,
        spanCount,
        orientation,
        reverseLayout
    )

    override fun onInterceptFocusSearch(focused: View, direction: Int): View? {
        val position = getPosition(focused)
        val offset = calcOffsetToNextView(direction)
        val nextViewPos = getNextViewPos(position, offset)
        val recyclerView = focused.parent as RecyclerView
        // Rows are counted from attached children, not from itemCount, and the cast requires the
        // focused view to be a direct child of the RecyclerView.
        val rows = recyclerView.childCount / spanCount

        if (position / spanCount == rows - 1 && direction == View.FOCUS_DOWN) {
            recyclerView.scrollToPosition(itemCount - 1)
        }

        return findViewByPosition(nextViewPos)
    }


    protected fun getNextViewPos(fromPos: Int, offset: Int): Int {
        return if (hitBorder(fromPos, offset)) fromPos else fromPos + offset
    }

    private fun calcOffsetToNextView(direction: Int): Int {
        when (direction) {
            View.FOCUS_DOWN -> return spanCount
            View.FOCUS_UP -> return -spanCount
            View.FOCUS_LEFT -> return -1
            View.FOCUS_RIGHT -> return 1
        }
        return 0
    }

    /**
     * With spanCount 4, position 7 moving right gives column 3+1=4, a border; moving down from 5
     * with itemCount 8 gives 9, also a border.
     */
    private fun hitBorder(from: Int, offset: Int): Boolean {
        val absOffset = Math.abs(offset)

        if (absOffset == 1) {
            val positionInRow = from % spanCount
            val posNext = positionInRow + offset
            return posNext < 0 || posNext >= spanCount
        }

        val posNext = from + offset
        return posNext < 0 || posNext >= itemCount
    }
}
