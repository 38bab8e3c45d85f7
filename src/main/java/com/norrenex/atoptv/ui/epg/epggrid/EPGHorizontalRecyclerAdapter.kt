/*
 * Lists the airing cells of one channel row. setAiringCount supplies the count and the row index,
 * and each cell is bound with both positions.
 */
package com.norrenex.atoptv.ui.epg.epggrid

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.norrenex.atoptv.R

class EPGHorizontalRecyclerAdapter : RecyclerView.Adapter<AiringViewHolder>() {

  private var channelPosition: Int = 0
  private var mListCount: Int = 0

  fun setAiringCount(count: Int, channelPosition: Int) {
    this.channelPosition = channelPosition
    mListCount = count
    // Rebinds every cell, because a reused row may now show a different channel.
    notifyDataSetChanged()
  }

  override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): AiringViewHolder {
    val inflater = LayoutInflater.from(viewGroup.context)
    val view = inflater.inflate(R.layout.epg_horizontal_recylerview_item, viewGroup, false)
    return AiringViewHolder(view)
  }

  override fun onBindViewHolder(viewHolder: AiringViewHolder, position: Int) = viewHolder.bind(position, channelPosition)

  override fun getItemCount(): Int = mListCount
}
