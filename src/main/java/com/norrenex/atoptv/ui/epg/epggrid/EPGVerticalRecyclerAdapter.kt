/*
 * Lists the guide's channel rows, creates each ChannelViewHolder with a single shared view pool,
 * and clears the row's logo when the row is recycled.
 */
package com.norrenex.atoptv.ui.epg.epggrid

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.norrenex.atoptv.R

class EPGVerticalRecyclerAdapter(private val mListCount: Int) : RecyclerView.Adapter<ChannelViewHolder>() {

  private val viewPool = RecyclerView.RecycledViewPool()

  override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ChannelViewHolder {
    val inflater = LayoutInflater.from(viewGroup.context)
    val view = inflater.inflate(R.layout.epg_vertical_recyclerview_item, viewGroup, false)
    return ChannelViewHolder(view, viewPool)
  }

  /**
   * With more than 10 channels, positions wrap around: for 12 channels, position 25 binds channel
   * 1, so scrolling cycles through the list.
   */
  override fun onBindViewHolder(viewHolder: ChannelViewHolder, position: Int) = viewHolder.bind(if(mListCount > 10) position % mListCount else position)

  override fun getItemId(position: Int): Long {
    return position.toLong()
  }

  override fun onViewRecycled(holder: ChannelViewHolder) {
    super.onViewRecycled(holder)
    holder.clearChannelLogo()
  }

  /**
   * With more than 10 channels, the adapter reports Integer.MAX_VALUE items so the list is
   * effectively endless; otherwise it reports the real count.
   */
  override fun getItemCount(): Int = if(mListCount > 10) Integer.MAX_VALUE else mListCount
  fun getViewPool(): RecyclerView.RecycledViewPool {
    return viewPool
  }
}
