/*
 * Plays a recording full-screen by hosting one VideoPlayerFragment and handing its stop position
 * back to the caller. A caller starts it through launch, which puts the start position, title and
 * stream URL into extras that the fragment reads in its own onCreate. On back, the fragment's
 * position is returned under RESULT_TAG. The weather alert hooks pause the player, or rebuild it
 * once the alert is dismissed.
 */
package com.norrenex.atoptv.ui.playback

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.norrenex.atoptv.R
import com.norrenex.atoptv.ui.base.BaseActivity

class PlayBackActivity : BaseActivity() {

    /**
     * One instance per activity object, so the add, the remove and the position and duration reads
     * all act on the same fragment.
     */
    private val videoPlayerFragment = VideoPlayerFragment()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_play_back)
        supportFragmentManager
            .beginTransaction()
            .add(R.id.frame, videoPlayerFragment)
            .commit()
    }

    private fun removePlayerFragment() {
        supportFragmentManager
            .beginTransaction()
            .remove(videoPlayerFragment)
            .commit()
    }

    override fun onBackPressed() {
        val intent = Intent()
        // This is read before removePlayerFragment runs, while the fragment's player glue is still
        // set up.
        val currentSeekPosition = videoPlayerFragment.currentSeekPosition
        intent.putExtra(RESULT_TAG, currentSeekPosition)
        // RESULT_OK only when more than 2000 ms were played and the stop point is before the end
        // (a finished player reports a position at or just past the duration); 1500 ms or a
        // finished recording gives RESULT_CANCELED. The position extra is sent either way.
        if (currentSeekPosition > 2000 && currentSeekPosition < videoPlayerFragment.duration) {
            setResult(RESULT_OK, intent)
        } else {
            setResult(RESULT_CANCELED, intent)
        }
        removePlayerFragment()
        finish()
    }

    override fun onWeatherAlertDismissed() {
        super.onWeatherAlertDismissed()
        videoPlayerFragment.releasePlayer()
        // releasePlayer stores the current position first, so the rebuilt player resumes where the
        // alert interrupted playback.
        videoPlayerFragment.initializePlayer()
    }

    override fun onWeatherAlertShown(toneUrl: String) {
        videoPlayerFragment.stopPlayer()
        super.onWeatherAlertShown(toneUrl)
    }

    companion object {
        const val VIDEOURL = "videoUrl"
        const val SEEKPOSITION = "seekposition"
        const val RECORDINGTITLE = "recording_title"
        const val RESULT_TAG = "result"

        fun launch(
            context: Context,
            seekPosition: Long,
            title: String,
            videoUrl: String,
            requestCode: Int
        ) {
            val intent = Intent(context, PlayBackActivity::class.java)
            intent.putExtra(SEEKPOSITION, seekPosition)
            intent.putExtra(RECORDINGTITLE, title)
            intent.putExtra(VIDEOURL, videoUrl)
            (context as Activity).startActivityForResult(intent, requestCode)
        }
    }
}
