/*
 * Streams one HLS recording inside a Leanback video fragment, with ExoPlayer underneath and
 * VideoPlayerGlue driving the on-screen transport controls. onCreate reads the URL, title and
 * start position from the hosting activity's intent. Lifecycle callbacks then build the player
 * with initializePlayer and tear it down with releasePlayer, in pairs. releasePlayer saves the
 * position into seekPosition and prepareMediaForPlaying seeks there, so each rebuild resumes where
 * the last player stopped. currentSeekPosition and duration only work after initializePlayer has
 * set the glue.
 */
package com.norrenex.atoptv.ui.playback

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.leanback.app.VideoSupportFragment
import androidx.leanback.app.VideoSupportFragmentGlueHost
import androidx.leanback.media.PlaybackGlue
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.ClassPresenterSelector
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.ext.leanback.LeanbackPlayerAdapter
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.TrackSelector
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory
import com.google.android.exoplayer2.util.Util
import com.norrenex.atoptv.R
import com.norrenex.atoptv.app.Constant

class VideoPlayerFragment : VideoSupportFragment() {

    lateinit private var mTrackSelector: TrackSelector
    lateinit private var mPlayer: SimpleExoPlayer
    lateinit private var mPlayerGlue: VideoPlayerGlue
    lateinit private var mPlayerAdapter: LeanbackPlayerAdapter
    lateinit private var mBandwidthMeter: DefaultBandwidthMeter
    lateinit private var videoUrl: String
    private var seekPosition = 0L
    lateinit private var videoTitle: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Missing extras become an empty URL or title and a start position of 0.
        videoUrl = requireActivity().intent.getStringExtra(PlayBackActivity.VIDEOURL) ?: ""
        seekPosition = requireActivity().intent.getLongExtra(PlayBackActivity.SEEKPOSITION, 0)
        videoTitle = requireActivity().intent.getStringExtra(PlayBackActivity.RECORDINGTITLE) ?: ""
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Forces the leanback style onto the activity theme before the parent builds the view, so
        // the playback widgets take that style.
        requireActivity().theme.applyStyle(R.style.leanback, true)
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    public override fun onStart() {
        super.onStart()
        // Above API 23 the player lives from onStart to onStop, and at 23 and below from onResume
        // to onPause. The checks are complementary, so only one pair runs on a given device.
        if (Util.SDK_INT > 23) {
            initializePlayer()
        }
    }

    public override fun onPause() {
        super.onPause()
        if (Util.SDK_INT <= 23) {
            releasePlayer()
        }
    }

    public override fun onResume() {
        super.onResume()
        if (Util.SDK_INT <= 23) {
            initializePlayer()
        }
    }

    public override fun onStop() {
        super.onStop()
        if (Util.SDK_INT > 23) {
            releasePlayer()
        }
    }

    fun initializePlayer() {
        // Each call builds a fresh meter, selector, player, adapter and glue and overwrites the
        // fields. It is meant to follow a releasePlayer, as the lifecycle pairs and
        // onWeatherAlertDismissed do.
        mBandwidthMeter = DefaultBandwidthMeter.Builder(requireContext()).build()
        val factory = AdaptiveTrackSelection.Factory()
        mTrackSelector = DefaultTrackSelector(factory)
        mPlayer = ExoPlayerFactory.newSimpleInstance(activity, mTrackSelector)
        mPlayerAdapter = LeanbackPlayerAdapter(activity, mPlayer, UPDATE_DELAY)
        mPlayerGlue = VideoPlayerGlue(requireActivity(), mPlayerAdapter)
        mPlayerGlue.setHost(VideoSupportFragmentGlueHost(this@VideoPlayerFragment))
        // Start playback as soon as the media is prepared
        mPlayerGlue.addPlayerCallback(object : PlaybackGlue.PlayerCallback() {
            override fun onPreparedStateChanged(glue: PlaybackGlue?) {
                super.onPreparedStateChanged(glue)
                if (glue!!.isPrepared) {
                    glue.removePlayerCallback(this)
                    glue.play()
                }
            }
        })
        prepareMediaForPlaying(videoUrl)
        mPlayerGlue.subtitle = videoTitle
        // Setting adapter replaces the fragment's rows with a single controls row bound to the new
        // glue.
        adapter = initializePlaybackRow()
    }

    @Suppress("DEPRECATION")
    fun releasePlayer() {
        // Saves the position before release so the next initializePlayer seeks back to it.
        seekPosition = currentSeekPosition
        mPlayer.release()
    }

    fun stopPlayer() {
        mPlayerGlue.pause()
    }

    private fun prepareMediaForPlaying(url: String) {
        val userAgent = Util.getUserAgent(requireContext(), requireActivity().packageName)
        // These are set as default request properties, so every HTTP request this factory makes
        // carries them, for the playlist and the segments alike, including the stream URL itself.
        val headers = mutableMapOf(
            "streamURL" to url,
            "deviceType" to "ANDROID",
            "application" to "ATOP TV",
            "appVersion" to Constant.VERSION_NAME,
            "token" to Constant.AES_TOKEN
        )
        val httpFactory =
            DefaultHttpDataSourceFactory(userAgent, mBandwidthMeter)
        httpFactory.defaultRequestProperties.set(headers)
        val mediaSource =
            HlsMediaSource.Factory(httpFactory).createMediaSource(Uri.parse(url))

        // Seeking before prepare sets the starting point for the new media.
        mPlayer.seekTo(seekPosition)
        // Keep the restored position unless playback starts from the beginning
        mPlayer.prepare(mediaSource, seekPosition == 0L, false)
    }

    /**
     * Maps the controls row's class to the glue's presenter, so the returned adapter draws its one
     * row with that presenter.
     */
    private fun initializePlaybackRow(): ArrayObjectAdapter {
        val classPresenterSelector = ClassPresenterSelector()
        classPresenterSelector.addClassPresenter(
            mPlayerGlue.controlsRow.javaClass,
            mPlayerGlue.playbackRowPresenter
        )
        val rowsAdapter = ArrayObjectAdapter(classPresenterSelector)
        rowsAdapter.add(mPlayerGlue.controlsRow)
        return rowsAdapter
    }

    /**
     * Both getters go through mPlayerGlue, so before the first initializePlayer they throw
     * UninitializedPropertyAccessException.
     */
    val currentSeekPosition: Long
        get() = mPlayerGlue.currentPosition

    val duration: Long
        get() = mPlayerGlue.duration

    companion object {
        /**
         * Passed to LeanbackPlayerAdapter as its update period in milliseconds.
         */
        private const val UPDATE_DELAY = 16
    }
}
