/*
 * Lists scheduled recordings in the same row layout as recordings, each filled from
 * PVRGridViewModel.getScheduledRecordingForPosition by row position. Focus, click and long-click
 * events go to the host context as PVRGridListener, tagged SCHEDULED_RECORDING, which marks them
 * apart from RECORDING events. The count lives in mListCount and can be replaced through
 * updateListCount.
 */
package com.norrenex.atoptv.ui.pvr.pvrgrid

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.norrenex.atoptv.R
import com.norrenex.atoptv.app.Constant
import com.norrenex.atoptv.app.MyApplication
import com.norrenex.atoptv.ui.pvr.PVRDataType
import com.norrenex.atoptv.ui.pvr.PVRGridListener

import javax.inject.Inject

/**
 * This is the starting count, and getItemCount returns it until updateListCount changes it.
 */
class ScheduledRecordingAdapter (private var mListCount:Int) :
    RecyclerView.Adapter<ScheduledRecordingAdapter.ScheduledRecordingViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ScheduledRecordingViewHolder {
        val view =  LayoutInflater.from(parent.context)
            .inflate(R.layout.recordings_list_item, parent, false)
        return ScheduledRecordingViewHolder(view)
    }

    override fun getItemCount(): Int {
        return mListCount
    }

    override fun onBindViewHolder(holder: ScheduledRecordingViewHolder, position: Int) {
        holder.bind(position)
    }

    inner class ScheduledRecordingViewHolder (itemView: View) : RecyclerView.ViewHolder(itemView),
        View.OnFocusChangeListener,
        View.OnLongClickListener, View.OnClickListener {

        val context: Context
        private val listener: PVRGridListener
        @Inject lateinit var pvrGridViewModel: PVRGridViewModel

        /**
         * Injection must come before bind reads the lateinit view model. The cast throws
         * ClassCastException if the host context does not implement PVRGridListener.
         */
        init {
            (itemView.context.applicationContext as MyApplication).userComponent.inject(this@ScheduledRecordingViewHolder)
            context = itemView.context
            listener = context as PVRGridListener
            itemView.findViewById<ConstraintLayout>(R.id.clRecordingItem).onFocusChangeListener = this
            itemView.findViewById<ConstraintLayout>(R.id.clRecordingItem).setOnLongClickListener(this)
            itemView.findViewById<ConstraintLayout>(R.id.clRecordingItem).setOnClickListener(this)
        }

        fun bind(position: Int) {
            val myScheduledRecording = pvrGridViewModel.getScheduledRecordingForPosition(position)
            // The logo URL is programlogo plus the scheduled item's logo, and the !! throws if
            // guide is null. The placeholder is shown while loading and no_image1 if the load
            // fails.
            Glide.with(context)
                .load(Constant.config.service.guide!!.programlogo+ myScheduledRecording.logo)
                .apply(
                    RequestOptions().fitCenter().dontTransform().dontAnimate()
                        .placeholder(R.drawable.recording_pgm_placeholder).error(R.drawable.no_image1)
                )
                .into(itemView.findViewById(R.id.ivRecordingLogo))
            itemView.findViewById<TextView>(R.id.tvRecordingTitle).text = myScheduledRecording.title
        }

        override fun onFocusChange(v: View?, hasFocus: Boolean) {
            if (hasFocus) {
                val animation = AnimationUtils.loadAnimation(context, R.anim.scaleup)
                v?.startAnimation(animation)
            }else{
                val animation = AnimationUtils.loadAnimation(context, R.anim.scaledown)
                v?.startAnimation(animation)
            }
            // Reported on both gain and loss of focus, after the scale animation starts, together
            // with the holder's current adapter position.
            listener.onFocusChange(hasFocus, adapterPosition, PVRDataType.SCHEDULED_RECORDING)
        }

        /**
         * Shakes the row and returns true, so the long press counts as handled and no click
         * follows it.
         */
        override fun onLongClick(v: View?): Boolean {
            val animation = AnimationUtils.loadAnimation(context, R.anim.shake)
            v?.startAnimation(animation)
            listener.onItemLongClick()
            return true
        }

        override fun onClick(v: View?) {
            // Passes 0 as the second position, since scheduled items have no child list. For
            // example, clicking row 2 gives onItemClick(2, 0, SCHEDULED_RECORDING).
            listener.onItemClick(adapterPosition, 0, PVRDataType.SCHEDULED_RECORDING)
        }

    }

    /**
     * Replaces only the count that getItemCount reports. No notify call is made here, so the
     * caller decides when the list is redrawn.
     */
    fun updateListCount(mListCount: Int) {
        this.mListCount = mListCount
    }
}
