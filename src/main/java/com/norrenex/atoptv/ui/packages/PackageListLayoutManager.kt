/*
 * Linear layout manager that decides what happens when RecyclerView finds no next view for a D-pad
 * move. Up and down return the focused view, so focus stays where it is. Left and right clear
 * PackageActivity.isChannelDataLoaded and may scroll to one end before the default handling runs.
 */
package com.norrenex.atoptv.ui.packages

import android.content.Context
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class PackageListLayoutManager : LinearLayoutManager {

    constructor(
        context: Context,
        orientation: Int,
        reverseLayout: Boolean
    ) : super(context, orientation, reverseLayout)


    override fun onFocusSearchFailed(
        focused: View,
        focusDirection: Int,
        recycler: RecyclerView.Recycler,
        state: RecyclerView.State
    ): View? {

        val position = getPosition(focused)
        val recyclerView = focused.parent as RecyclerView


        when (focusDirection) {
            View.FOCUS_DOWN -> {
                return focused
            }
            View.FOCUS_UP -> {
                return focused
            }
            View.FOCUS_RIGHT -> {
                PackageActivity.isChannelDataLoaded = false
                // With itemCount 20, a failed right move from position 15 scrolls to 19; a left
                // move from position 4 scrolls to 0.
                if(position == itemCount-5)
                    recyclerView.scrollToPosition(itemCount-1)
            }
            View.FOCUS_LEFT -> {
                PackageActivity.isChannelDataLoaded = false
                if(position == 4)
                    recyclerView.scrollToPosition(0)
            }

        }

        return super.onFocusSearchFailed(focused, focusDirection, recycler, state)
    }
}
