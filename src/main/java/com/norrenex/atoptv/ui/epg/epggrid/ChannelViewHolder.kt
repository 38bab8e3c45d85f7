/*
 * Shows one channel row of the guide: the channel number, its logo and a horizontal list of the
 * channel's airings. Each row owns its own EPGHorizontalRecyclerAdapter but shares the view pool
 * passed in by the vertical adapter, so airing cells are recycled across rows. bind gets the
 * channel from the view model, which first removes airings that have ended, and then passes the
 * remaining airing count and the row index to the inner adapter. When the row itself gains focus,
 * it moves focus to its first airing cell.
 */
package com.norrenex.atoptv.ui.epg.epggrid

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.norrenex.atoptv.R
import com.norrenex.atoptv.app.Constant
import com.norrenex.atoptv.app.MyApplication

import javax.inject.Inject

class ChannelViewHolder(itemView: View, viewPool: RecyclerView.RecycledViewPool) : RecyclerView.ViewHolder(itemView), View.OnFocusChangeListener {

  @Inject
  lateinit var epgGridViewModel: EPGGridViewModel
  /**
   * Created once for each holder and reused across binds; bind changes only its count and row
   * index.
   */
  private val adapter = EPGHorizontalRecyclerAdapter()

  init {
    val myApplication = itemView.context.applicationContext as MyApplication
    myApplication.userComponent.inject(this)

    itemView.findViewById<RecyclerView>(R.id.rvEPGAirings).setHasFixedSize(true)

    itemView.findViewById<RecyclerView>(R.id.rvEPGAirings).layoutManager = CustomLinearLayoutManager(itemView.context, RecyclerView.HORIZONTAL, false)
    itemView.findViewById<RecyclerView>(R.id.rvEPGAirings).adapter = adapter
    itemView.findViewById<RecyclerView>(R.id.rvEPGAirings).setRecycledViewPool(viewPool)

    itemView.findViewById<ConstraintLayout>(R.id.rlEPGVerticalGridItem).onFocusChangeListener = this
  }

  override fun onFocusChange(v: View?, hasFocus: Boolean) {
    if (hasFocus) {
      // Focus on the row is passed on to the first laid-out airing cell, if the row has one.
      itemView.findViewById<RecyclerView>(R.id.rvEPGAirings).getChildAt(0)?.requestFocus()
    }

  }

  fun bind(position: Int) {
    val channelForBinding = epgGridViewModel.getChannelForBinding(position)

    itemView.findViewById<TextView>(R.id.tvChannelNo).text = channelForBinding.no.toString()
    // The logo URL is the configured logo base followed by the channel's image name, and the
    // configured channel URL must be present or the non-null assertion throws.
    Glide.with(itemView.context).load(Constant.config.service.channelURL!!.logo + channelForBinding.image).apply(RequestOptions().fitCenter().dontAnimate().dontTransform().placeholder(R.drawable.guide_channel_placeholder).error(R.drawable.no_image1)).into(itemView.findViewById<ImageView>(R.id.ivChannelLogo))

    adapter.setAiringCount(channelForBinding.airings.size, position)

    itemView.findViewById<RecyclerView>(R.id.rvEPGAirings).tag = position
  }

  /**
   * Called when the row is recycled, so a reused row does not keep a pending or shown logo from
   * its old channel.
   */
  fun clearChannelLogo(){
    Glide.with(itemView.context.applicationContext).clear(itemView.findViewById<ImageView>(R.id.ivChannelLogo))
  }

  fun getAdapter(): EPGHorizontalRecyclerAdapter {
    return adapter
  }
}
