/*
 * Shows the episodes of one recording as a focusable list of rows. Each row gets its title and
 * logo from PVRGridViewModel by the pair (recordingPosition, row position), and a click reports
 * that same pair to the hosting context. The row count is fixed when the adapter is built, so
 * showing a different count needs a new adapter. Holders inject their own view model and cast
 * their context to PVRGridListener, so the host context must implement that interface.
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
 * recordingPosition picks the parent recording for every row. mListCount is what getItemCount
 * returns, and it cannot change after construction.
 */
class EpisodeAdapter(val recordingPosition: Int, private val mListCount: Int) :
    RecyclerView.Adapter<EpisodeAdapter.EpisodeHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EpisodeHolder {
        val view =  LayoutInflater.from(parent.context)
            .inflate(R.layout.recordings_list_item, parent, false)
        return EpisodeHolder(view)
    }


    override fun onBindViewHolder(holder: EpisodeHolder, position: Int) {
        holder.bind(position)
    }

    override fun getItemCount(): Int {
       return mListCount
    }


    inner class EpisodeHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnFocusChangeListener,
        View.OnClickListener {

        val context: Context
        val listener: PVRGridListener
        @Inject lateinit var pvrGridViewModel: PVRGridViewModel

        /**
         * Injection must run first, because bind reads the lateinit pvrGridViewModel and would
         * throw without it. The cast of context throws ClassCastException if the host does not
         * implement PVRGridListener.
         */
        init {
            (itemView.context.applicationContext as MyApplication).userComponent.inject(this@EpisodeHolder)
            context = itemView.context
            listener = context as PVRGridListener
            itemView.findViewById<ConstraintLayout>(R.id.clRecordingItem).onFocusChangeListener = this
            itemView.findViewById<ConstraintLayout>(R.id.clRecordingItem).setOnClickListener(this)
        }

        fun bind(position: Int) {

            val myEpisode = pvrGridViewModel.getEpisode(recordingPosition, position)

            // The logo URL is the guide's programlogo prefix joined with the episode's logo, and
            // the !! throws if guide is null. The placeholder shows while the image loads, and
            // no_image1 shows if the load fails.
            Glide.with(context)
                .load(Constant.config.service.guide!!.programlogo + myEpisode.logo)
                .apply(
                    RequestOptions().fitCenter().dontTransform().dontAnimate()
                        .placeholder(R.drawable.recording_pgm_placeholder).error(R.drawable.no_image1)
                )
                .into(itemView.findViewById(R.id.ivRecordingLogo))

            itemView.findViewById<TextView>(R.id.tvRecordingTitle).text = myEpisode.title

        }

        /**
         * This only animates, scaling up on gain and down on loss. Unlike the other two adapters,
         * episode rows report no focus change to the listener.
         */
        override fun onFocusChange(v: View?, hasFocus: Boolean) {
            if (hasFocus) {
                val animation = AnimationUtils.loadAnimation(context, R.anim.scaleup)
                v?.startAnimation(animation)
            }else{
                val animation = AnimationUtils.loadAnimation(context, R.anim.scaledown)
                v?.startAnimation(animation)
            }
        }

        override fun onClick(v: View?) {
            // Sends the parent recording first and this row second. For example, tapping the third
            // episode of recording 1 gives onItemClick(1, 2, EPISODE).
            listener.onItemClick(recordingPosition, adapterPosition, PVRDataType.EPISODE)
        }
    }
}
