/*
 * Shows the channel and current airing fed by the injected view model, subscribing only while its
 * window has focus. Gaining focus calls bind, which subscribes and renders each emitted model into
 * child views. Losing focus or being detached clears the subscriptions. Injection runs in every
 * constructor, so the view model is set before any focus event.
 */
package com.norrenex.atoptv.ui.epg.epgvideodesc

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.crashlytics.android.Crashlytics
import com.norrenex.atoptv.R
import com.norrenex.atoptv.app.MyApplication

import io.reactivex.disposables.CompositeDisposable

import javax.inject.Inject

class EPGVideoDescriptionView : ConstraintLayout {

    /**
     * Holds the live subscription; clear() rather than dispose() keeps the container reusable for
     * the next bind.
     */
    private val compositeDisposable = CompositeDisposable()

    @Inject
    lateinit var epgVideoDescriptionViewModel: EPGVideoDescriptionViewModel

    constructor(context: Context?) : super(context) {
        inject(context)
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        inject(context)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        inject(context)
    }

    /**
     * Needs a non-null context whose application is MyApplication; otherwise the cast throws
     * during construction.
     */
    private fun inject(context: Context?) {
        val appContext = context?.applicationContext
        (appContext as MyApplication).appComponent.inject(this)
    }

    override fun onWindowFocusChanged(hasWindowFocus: Boolean) {
        super.onWindowFocusChanged(hasWindowFocus)
        if (hasWindowFocus) {
            bind()
        } else {
            // Stops updates while the window is unfocused; the next focus gain subscribes again.
            compositeDisposable.clear()
        }
    }

    /**
     * A view removed while its window keeps focus stops its updates too.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        compositeDisposable.clear()
    }

    private fun bind() {
        // Each call adds one subscription; an error is logged and ends it, leaving the view
        // unchanged until the next focus gain.
        compositeDisposable.add(
            epgVideoDescriptionViewModel.getDisplayableChannelInfo()
                .subscribe({ this.updateChannelInfo(it) }) { throwable ->
                    Crashlytics.logException(throwable)
                    throwable.printStackTrace()
                })
    }

    /**
     * Child views are looked up by id on every update, so the layout inside this view must contain
     * all of them.
     */
    private fun updateChannelInfo(epgVideoDescUiModel: EPGVideoDescUiModel) {
        findViewById<TextView>(R.id.tvChannelNameInFullScreen).text = epgVideoDescUiModel.channel.name
        findViewById<TextView>(R.id.tvChannelNumberInFullScreen).text = epgVideoDescUiModel.channel.no.toString()
        findViewById<TextView>(R.id.tvChannelRating).text = epgVideoDescUiModel.channel.rating
        // Glide shows the placeholder while the logo loads and no_image1 if loading fails.
        Glide.with(this).load(epgVideoDescUiModel.channelLogo)
            .apply(
                RequestOptions()
                    .fitCenter()
                    .placeholder(R.drawable.epg_pgm_placeholder)
                    .error(R.drawable.no_image1)
            )
            .into(findViewById<ImageView>(R.id.ivChannelLogoInFullScreen))
        findViewById<TextView>(R.id.tvProgramNameInFullScreen).text = epgVideoDescUiModel.airingName
        findViewById<TextView>(R.id.tvProgramStartTimeInFullScreen).apply {
            // An empty start time hides the field, but its text is still set either way.
            if (epgVideoDescUiModel.airingStartTime == "") {
                this.visibility = View.GONE
            } else {
                this.visibility = View.VISIBLE
            }
            this.text = epgVideoDescUiModel.airingStartTime
        }
        findViewById<TextView>(R.id.tvProgramEndTimeInFullScreen).apply {
            // The end time is shown only together with the start time
            if (epgVideoDescUiModel.airingStartTime == "") {
                this.visibility = View.GONE
            } else {
                this.visibility = View.VISIBLE
            }
            this.text = epgVideoDescUiModel.airingEndTime
        }
    }
}
