/*
 * Turns a list of channels into the package screen's channel grid, loading each logo with Glide
 * from the configured logo base URL plus the channel's logo path. Each holder scales its item up
 * on focus and down on blur. The context and RecyclerView captured in onCreateViewHolder are later
 * used by bind and the key handler, so holders work only after that call. A D-pad up on the grid's
 * top row scrolls the grid to its start and hands focus back to PackageActivity's package row.
 */
package com.norrenex.atoptv.ui.packages

import android.content.Context
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.norrenex.atoptv.R
import com.norrenex.atoptv.app.Constant
import com.norrenex.atoptv.models.PackageChannelData

import kotlinx.android.synthetic.main.package_channel_list_item.view.*

import kotlin.math.abs

class PackageChannelAdapter(private val channels: List<PackageChannelData.PackageChannel>) : RecyclerView.Adapter<PackageChannelAdapter.PackageChannelHolder>() {

    /**
     * Set in onCreateViewHolder; bind's !! throws if it is still null.
     */
    private var context: Context? = null
    private var parent: RecyclerView? = null


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PackageChannelHolder {
        context = parent.context
        this.parent = parent as RecyclerView
        val view = LayoutInflater.from(parent.context).inflate(R.layout.package_channel_list_item, parent, false)
        return PackageChannelHolder(view)
    }

    override fun getItemCount(): Int {
        return channels.size
    }

    override fun onBindViewHolder(holder: PackageChannelHolder, position: Int) {
        with(holder) {
            bind(channels[position])
        }
    }

    inner class PackageChannelHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnFocusChangeListener, View.OnKeyListener {
        init {
            // The !! throws at holder creation if the inflated layout lacks packageChannelItem.
            itemView.packageChannelItem!!.onFocusChangeListener = this
            itemView.packageChannelItem!!.setOnKeyListener(this)
        }

        override fun onFocusChange(v: View, hasFocus: Boolean) {
            val animation = if (hasFocus) AnimationUtils.loadAnimation(context, R.anim.scaleup) else AnimationUtils.loadAnimation(context, R.anim.scaledown)
            itemView.packageChannelItem.startAnimation(animation)
        }

        override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
            val layoutManager = parent!!.layoutManager as GridLayoutManager
            val spanCount = layoutManager.spanCount

            if (event.action == KeyEvent.ACTION_DOWN && event.keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                // Only the top row triggers this: with spanCount 5, adapterPosition 3 gives
                // 3-5=-2, which is out of range, so focus leaves the grid; position 7 gives 2, and
                // the grid handles the key itself.
                if (hitBorder(adapterPosition, -spanCount, spanCount) && context is PackageActivity) {
                    parent!!.scrollToPosition(0)
                    (context as PackageActivity).moveFocusToLastFocusedPackage()
                    // Returning true consumes the key, so the default focus search does not also
                    // move focus.
                    return true
                }
            }
            return false
        }

        fun bind(channel: PackageChannelData.PackageChannel) {
            Glide.with(context!!)
                .load(Constant.config.service.channelURL!!.logo + channel.logo)
                .apply(RequestOptions().fitCenter().error(R.drawable.no_image1))
                .into(itemView.packageChannelLogo)
        }
    }


    // True when moving by offset from index would leave the grid: sideways past a row edge, or vertically out of range.
    private fun hitBorder(index: Int, offset: Int, numCols: Int): Boolean {
        if (abs(offset) == 1) {
            // Sideways: with numCols 5, index 9 is column 4, and offset +1 gives 5, outside 0..4,
            // so the result is true.
            val targetColumn = index % numCols + offset
            return !(targetColumn in 0..(numCols - 1))
        } else {
            val targetPosition = index + offset
            // Vertically, the target must fall in 0..itemCount-2.
            return !(targetPosition in 0..(itemCount - 1 - 1))
        }
    }
}
