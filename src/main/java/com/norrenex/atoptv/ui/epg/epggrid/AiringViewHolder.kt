/*
 * Shows one airing cell in a channel row of the guide grid and passes its input to the host
 * screen. On creation it injects the view model, takes the host as EPGGridEventListener from the
 * view's context, and attaches click, focus and long-press handlers to the cell layout. bind
 * fetches the airing, fills in its time and title, records airings whose recording has started,
 * and sizes the cell from the screen width.
 */
package com.norrenex.atoptv.ui.epg.epggrid

import android.annotation.SuppressLint
import android.content.Context
import android.text.format.DateUtils
import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.norrenex.atoptv.R
import com.norrenex.atoptv.app.Constant
import com.norrenex.atoptv.app.MyApplication
import com.norrenex.atoptv.models.Airing

import java.text.SimpleDateFormat
import java.util.Date

import javax.inject.Inject

class AiringViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener, View.OnFocusChangeListener, View.OnLongClickListener {

  /**
   * Row index from the last bind. Every event reports it, so a cell rebound into another row
   * reports the new row.
   */
  private var channelPosition: Int= 0
  @Inject
  lateinit var epgGridViewModel: EPGGridViewModel
  private val context: Context

  private val epgGridEventListener: EPGGridEventListener

  init {
    val myApplication = itemView.context.applicationContext as MyApplication
    myApplication.userComponent.inject(this)
    context = itemView.context
    // The view's context must implement EPGGridEventListener, or this cast throws when the cell is
    // created.
    epgGridEventListener = itemView.context as EPGGridEventListener

    itemView.findViewById<ConstraintLayout>(R.id.rlChannelAiringsLayout).setOnClickListener(this)
    itemView.findViewById<ConstraintLayout>(R.id.rlChannelAiringsLayout).onFocusChangeListener = this
    // Free users cannot record, so only customers get the long press that opens recording.
    if (!Constant.isFreeUser) itemView.findViewById<ConstraintLayout>(R.id.rlChannelAiringsLayout).setOnLongClickListener(this)
  }


  fun bind(airingPosition: Int, channelPosition: Int) {
    this.channelPosition = channelPosition
    val airingForBinding = epgGridViewModel.getAiringForBinding(airingPosition, channelPosition)

    // A preset time string on the airing takes priority; otherwise the start date is formatted
    // here.
    itemView.findViewById<TextView>(R.id.tvAiringTime).text = if(airingForBinding.time!=null) airingForBinding.time else getStartTimeForEPG(airingForBinding.startTime)

    itemView.findViewById<TextView>(R.id.tvAiringName).text = airingForBinding.title

    // Recorded airings are tracked, so deleting their recording resets them in the guide.
    if (airingForBinding.recordingInitiated != null && airingForBinding.recordingInitiated != "no") epgGridViewModel.addAiringToRecordingInitiatedList(airingForBinding)

    // Each bind resets the start padding to the default margin, keeps the end padding and sets top
    // and bottom to zero.
    itemView.findViewById<TextView>(R.id.tvAiringName).setPaddingRelative((context.resources.getDimension(R.dimen.defaultMargin)).toInt(), 0, itemView.findViewById<TextView>(R.id.tvAiringName).paddingEnd, 0)

    // Used for making width of cell dynamic as per screen size
    val layoutParams = itemView.findViewById<ConstraintLayout>(R.id.rlChannelAiringsLayout).layoutParams
    // For example, a DEVICE_WIDTH of 1920 gives cells 672 pixels wide.
    layoutParams.width = (Constant.DEVICE_WIDTH * 0.35).toInt()
    itemView.findViewById<ConstraintLayout>(R.id.rlChannelAiringsLayout).layoutParams = layoutParams
  }


  override fun onClick(v: View?) {
    epgGridEventListener.onItemClick(channelPosition)
    }

  /**
   * Airings that start today show only the time, and other airings also show the day and month. A
   * null date gives a fixed placeholder string.
   */
  private fun getStartTimeForEPG(time: Date?): String {
    @SuppressLint("SimpleDateFormat") val sdfTime = SimpleDateFormat("hh:mm a")
  @SuppressLint("SimpleDateFormat") val sdfDate = SimpleDateFormat(" dd MMM    hh:mm a")
  val simpleDateFormat: SimpleDateFormat
  val strTime: String
  if(time!= null) {

  if (DateUtils.isToday(time.time)) {
    simpleDateFormat = sdfTime
  } else {
    simpleDateFormat = sdfDate
  }
  strTime = simpleDateFormat.format(time)
  } else {
    strTime ="04:30 AM"
  }
  return strTime
  }

  override fun onFocusChange(v: View?, hasFocus: Boolean) {
    if (!hasFocus) {
      itemView.findViewById<TextView>(R.id.tvAiringName).setBackgroundResource(android.R.color.transparent)
    } else {
      itemView.findViewById<TextView>(R.id.tvAiringName).setBackgroundResource(R.drawable.roundcorner_txtprogramname_in_epg)
      // Only a gain of focus is reported, together with the airing's index in its row.
      epgGridEventListener.onFocusChange(channelPosition, adapterPosition)
    }

  }

  /**
   * Returning true consumes the press, so a long press does not also trigger onClick.
   */
  override fun onLongClick(v: View?): Boolean {
    epgGridEventListener.onItemLongClick(channelPosition, adapterPosition)
    return true  //consume is true
  }


}
