/*
 * Spaces grid tiles by giving each one the same pixel offset on all four sides.
 */
package com.norrenex.atoptv.ui.pvr.pvrgrid

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Puts the given dimension around every tile of a grid.
 */
class GridSpacing(context: Context, dimenRes: Int) : RecyclerView.ItemDecoration() {

    /**
     * The dimension is resolved once to whole pixels at construction. Neighbouring tiles each add
     * it, so the gap between two tiles is twice this value.
     */
    private val spacing = context.resources.getDimensionPixelSize(dimenRes)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.set(spacing, spacing, spacing, spacing)
    }
}
