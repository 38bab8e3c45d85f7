/*
 * Lists recordings as focusable, clickable rows, each filled from PVRGridViewModel by its row
 * position. Focus, click and long-click events go to the hosting context, cast to PVRGridListener
 * and tagged PVRDataType.RECORDING. The row count is held in the adapter and can be replaced
 * through updateListCount.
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
 * mListCount is a var so that updateListCount can replace it, and getItemCount returns it
 * directly.
 */
class RecordingAdapter (private var mListCount:Int) :
    RecyclerView.Adapter<RecordingAdapter.RecordingViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecordingViewHolder {
        val view =  LayoutInflater.from(parent.context)
            .inflate(R.layout.recordings_list_item, parent, false)
        return RecordingViewHolder(view)
    }


    override fun onBindViewHolder(holder: RecordingViewHolder, position: Int) {
        holder.bind(position)
    }

    override fun getItemCount(): Int {
        return mListCount
    }



    inner class RecordingViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnFocusChangeListener,
        View.OnLongClickListener, View.OnClickListener {

        val context: Context
        private val pvrGridListener: PVRGridListener
        @Inject lateinit var pvrGridViewModel: PVRGridViewModel

        /**
         * Injects pvrGridViewModel before any bind, since reading the lateinit field earlier would
         * throw. The same clRecordingItem view receives all three listeners, and the context cast
         * fails if the host is not a PVRGridListener.
         */
        init {
            (itemView.context.applicationContext as MyApplication).userComponent.inject(this@RecordingViewHolder)
            context = itemView.context
            pvrGridListener = context as PVRGridListener
            itemView.findViewById<ConstraintLayout>(R.id.clRecordingItem).onFocusChangeListener = this
            itemView.findViewById<ConstraintLayout>(R.id.clRecordingItem).setOnLongClickListener(this)
            itemView.findViewById<ConstraintLayout>(R.id.clRecordingItem).setOnClickListener(this)
        }

        fun bind(position: Int) {
            val myRecording = pvrGridViewModel.getRecordingForPosition(position)

            // The logo URL is programlogo plus the recording's logo, so guide must be non-null
            // here. The placeholder shows while loading and no_image1 shows on error.
            Glide.with(context)
                .load(Constant.config.service.guide!!.programlogo + myRecording.logo)
                .apply(
                    RequestOptions().fitCenter().dontTransform().dontAnimate()
                        .placeholder(R.drawable.recording_pgm_placeholder).error(R.drawable.no_image1)
                )
                .into(itemView.findViewById(R.id.ivRecordingLogo))

            itemView.findViewById<TextView>(R.id.tvRecordingTitle).text = myRecording.title

        }

        override fun onFocusChange(v: View?, hasFocus: Boolean) {
            if (hasFocus) {
                val animation = AnimationUtils.loadAnimation(context, R.anim.scaleup)
                v?.startAnimation(animation)
            }else{
                val animation = AnimationUtils.loadAnimation(context, R.anim.scaledown)
                v?.startAnimation(animation)
            }
            // Called after the animation starts, on both gain and loss of focus, so the host sees
            // each transition together with the row's current adapter position.
            pvrGridListener.onFocusChange(hasFocus, adapterPosition, PVRDataType.RECORDING)
        }

        /**
         * Plays the shake animation and returns true, which marks the long press as consumed so
         * the click listener does not also fire for it.
         */
        override fun onLongClick(v: View?): Boolean {
            val animation = AnimationUtils.loadAnimation(context, R.anim.shake)
            v?.startAnimation(animation)
            pvrGridListener.onItemLongClick()
            return true
        }

        override fun onClick(v: View?) {
            // Recordings have no child index, so 0 is passed as the second position. For example,
            // clicking row 4 gives onItemClick(4, 0, RECORDING).
            pvrGridListener.onItemClick(adapterPosition, 0, PVRDataType.RECORDING)
        }


    }

    /**
     * Only the stored count changes here. This method makes no notify call, so existing rows are
     * redrawn only when the caller triggers it.
     */
    fun updateListCount(mListCount: Int) {
        this.mListCount = mListCount
    }
}
