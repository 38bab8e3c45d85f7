/*
 * Shows the details of the selected EPG airing and keeps them current while its window has focus.
 * Gaining focus subscribes to the view model's airing stream; each emission fills the text views
 * and loads the logo with Glide, and a live airing also starts a per-minute refresh of the time
 * text. Losing focus disposes the refresher and clears the stream subscription, so the next focus
 * gain subscribes afresh. Every constructor injects the view model from MyApplication's app
 * component.
 */
package com.norrenex.atoptv.ui.epg.epgchanneldesc

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.crashlytics.android.Crashlytics
import com.norrenex.atoptv.R
import com.norrenex.atoptv.app.MyApplication
import com.norrenex.atoptv.models.Airing
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import javax.inject.Inject

class EPGAiringDescriptionView : ConstraintLayout {
    @Inject
    lateinit var epgAiringDescViewModel: EPGAiringDescViewModel
    /**
     * Holds the per-minute time subscription outside compositeDisposable, so a new airing can
     * replace it without ending the airing stream.
     */
    private var programTimeRefresher: Disposable? = null

    /**
     * Holds the airing-stream subscription; clear() disposes it but leaves the container usable
     * for the next bind().
     */
    private val compositeDisposable = CompositeDisposable()

    constructor(context: Context?): super(context){
        inject(context)
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs){
        inject(context)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr){
        inject(context)
    }

    /**
     * Requires the application context to be MyApplication; a null context makes the cast throw.
     */
    private fun inject(context: Context?){
        (context?.applicationContext as MyApplication).appComponent.inject(this)
    }

    override fun onWindowFocusChanged(hasWindowFocus: Boolean) {
        super.onWindowFocusChanged(hasWindowFocus)
        // Every focus gain subscribes again, so the clear on focus loss keeps subscriptions from
        // piling up.
        if (hasWindowFocus){
            bind()
        } else{
            programTimeRefresher?.dispose()
            compositeDisposable.clear()
        }
    }

    private fun bind() {

        compositeDisposable.add(
                epgAiringDescViewModel.getAiringDataToDisplay()
                        .subscribe({
                            // Stops the previous airing's countdown before a new airing is shown,
                            // so an old timer cannot overwrite the new time text.
                            programTimeRefresher?.dispose()
                            updateAiringDescDetails(it)
                            // Airings that are not live keep the fixed Today, Tomorrow or date
                            // text from the model.
                            if (it.isProgramLive){
                                updateProgramTime(it.airing)
                            }
                        }, {
                            programTimeRefresher?.dispose()
                            Crashlytics.logException(it)
                            it.printStackTrace()
                        })
        )
    }

    private fun updateProgramTime(airing: Airing) {
        // Called only for live airings, whose start and end times are then taken as non-null.
        programTimeRefresher = epgAiringDescViewModel.updateProgramTimePeriodically(airing.startTime!!, airing.endTime!!)
                .subscribe ({
                    val tvProgramTime = findViewById<TextView>(R.id.tvProgramTime)
                    tvProgramTime.text = it
                },{
                    Crashlytics.logException(it)
                    it.printStackTrace()
                })
    }

    private fun updateAiringDescDetails(epgAiringDescUiModel: EPGAiringDescUiModel) {
        val tvChannelNameAndNo = findViewById<TextView>(R.id.tvChannelNameAndNo)
        tvChannelNameAndNo.text = epgAiringDescUiModel.channelNameAndNo

        val tvProgramDescription = findViewById<TextView>(R.id.tvProgramDescription)
        tvProgramDescription.text = epgAiringDescUiModel.programDescription

        val tvProgramName = findViewById<TextView>(R.id.tvProgramName)
        tvProgramName.text = epgAiringDescUiModel.programName

        val tvProgramTime = findViewById<TextView>(R.id.tvProgramTime)
        tvProgramTime.text = epgAiringDescUiModel.programTime

        // The placeholder shows while the logo loads, and no_image1 replaces it if the URL fails
        // to load.
        Glide.with(context)
                .load(epgAiringDescUiModel.programLogo)
                .apply(RequestOptions()
                        .fitCenter()
                        .placeholder(R.drawable.epg_pgm_placeholder)
                        .error(R.drawable.no_image1))
                .into(findViewById<ImageView>(R.id.ivProgramLogoInEPG))

    }

}
