/*
 * Previews a channel's HLS stream inside the EPG screen with ExoPlayer, driven by view-model
 * events. When the window turns visible the view subscribes to channel-info updates. Each
 * UpdateChannel event releases the old player, shows the loader and channel name, and requests the
 * stream URL. A Success builds or reuses a player and prepares an HLS source, while an Error, or a
 * playback error other than falling behind the live window, hides the player and shows a message.
 * Player, track selector, URL and subscriptions are all torn down when the window is hidden, and
 * the context is assumed to be an EPGActivity for timeout and keep-screen-on control.
 */
package com.norrenex.atoptv.ui.epg.epgplayer

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.view.View
import android.view.WindowManager
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.crashlytics.android.Crashlytics
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.source.BehindLiveWindowException
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.TrackSelectionArray
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory
import com.google.android.exoplayer2.util.Util
import com.norrenex.atoptv.R
import com.norrenex.atoptv.app.Constant
import com.norrenex.atoptv.app.MyApplication
import com.norrenex.atoptv.models.Channel
import com.norrenex.atoptv.ui.epg.EPGActivity

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

import javax.inject.Inject

/**
 * The view registers itself as the player's listener in initializePlayer, so the callbacks below
 * only fire while a player exists.
 */
class EPGPlayerView : ConstraintLayout, Player.EventListener {

    /**
     * Filled in by inject, which every constructor calls, so it is ready before
     * onWindowVisibilityChanged can reach bind.
     */
    @Inject
    lateinit var epgPlayerViewModel: EPGPlayerViewModel

    /**
     * Holds the channel-info subscription. It is cleared rather than disposed on hide, so the same
     * container can take a new subscription when the view is shown again.
     */
    private val compositeDisposable = CompositeDisposable()
    /**
     * Kept apart from compositeDisposable so that a new channel request cancels only the previous
     * stream fetch, leaving the channel-info subscription running.
     */
    private var channelStreamDisposable: Disposable? = null
    private var simpleExoPlayer: SimpleExoPlayer? = null
    /**
     * Set here to PLAYING on a stream Success, or to CHANNEL_BLOCKED or CHANNEL_NOT_AVAILABLE by
     * handleError; it is never reset on release.
     */
    var playerState: EPGPlayerState? = null
    /**
     * Assigned only on a Success event, so initializePlayer must not run before one arrives or the
     * lateinit read throws.
     */
    private lateinit var streamUrl: String
    private lateinit var userAgent: String
    private var trackSelector: DefaultTrackSelector? = null
    /**
     * One-shot flag. onPlayerError sets it for a BehindLiveWindowException, and the next
     * initializePlayer consumes it to reset the playback position.
     */
    private var isBehindLiveWindowError: Boolean = false
    private lateinit var bandwidthMeter: DefaultBandwidthMeter

    constructor(context: Context) : super(context) {
        inject(context = context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        inject(context = context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        inject(context = context)
    }

    /**
     * Shared by every constructor: it injects dependencies, then builds the user agent and the
     * bandwidth meter reused by each data source factory.
     */
    private fun inject(context: Context) {
        (context.applicationContext as MyApplication).appComponent.inject(this)
        userAgent = Util.getUserAgent(context, context.packageName)
        bandwidthMeter = DefaultBandwidthMeter.Builder(context).build()
    }

    /**
     * Window visibility acts as this view's lifecycle: visible starts the event flow, and any
     * other value stops it and frees the player.
     */
    override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(visibility)

        if (visibility == View.VISIBLE) {
            bind()
        } else {
            // Subscriptions are cut before the player is released, so a late Success cannot
            // rebuild a player after hide.
            channelStreamDisposable?.dispose()
            compositeDisposable.clear()
            releasePlayer()
        }
    }

    /**
     * A fresh subscription is added on each show. Because hide clears the container, alternating
     * show and hide never leaves two channel-info streams alive.
     */
    private fun bind() {
        compositeDisposable.add(
            epgPlayerViewModel.updateChannelInfo()
                .subscribe(
                    { epgPlayerUiModel ->
                        handleUiEvents(epgPlayerUiModel = epgPlayerUiModel)
                    },
                    { throwable ->
                        Crashlytics.logException(throwable)
                        throwable.printStackTrace()
                    }
                )
        )
    }

    /**
     * Disposing first ensures only the latest channel's fetch can deliver events. Zapping quickly
     * from A to B drops A's pending Success.
     */
    private fun getChannelUrl(channel: Channel) {
        channelStreamDisposable?.dispose()

        channelStreamDisposable = epgPlayerViewModel.fetchChannelStream(channel = channel)
            .subscribe(
                { epgPlayerUiModel ->
                    handleUiEvents(epgPlayerUiModel = epgPlayerUiModel)
                },
                { throwable ->
                    Crashlytics.logException(throwable)
                    throwable.printStackTrace()
                }
            )
    }

    /**
     * Each event type drives a different branch: UpdateChannel resets the UI and starts a fetch,
     * Success starts playback, and Error goes to handleError.
     */
    private fun handleUiEvents(epgPlayerUiModel: EPGPlayerUiModel) {
        if (epgPlayerUiModel is EPGPlayerUiModel.UpdateChannel) {
            /* Dismiss previous player view, if any, to show the new channel from the start */
            releasePlayer()
            showOrHideErrorMessage(canShow = false, message = "")
            showOrHideLoader(canShow = true)
            findViewById<TextView>(R.id.tvChannelNameAndNoInVideoPreview).text =
                epgPlayerUiModel.channelNameAndNo
            getChannelUrl(channel = epgPlayerUiModel.channel)
        } else if (epgPlayerUiModel is EPGPlayerUiModel.Success) {
            // Must be stored before initializePlayer, which reads it for both the request headers
            // and the URI.
            streamUrl = epgPlayerUiModel.url
            /* Hide the loader once the stream url is loaded */
            showOrHideLoader(canShow = false)
            /* Initialise the player with the loaded stream url */
            initializePlayer()
            // Marked PLAYING as soon as prepare is called, before any buffering has finished.
            playerState = EPGPlayerState.PLAYING

            (context as EPGActivity).startEPGTimeout()
        } else if (epgPlayerUiModel is EPGPlayerUiModel.Error) {
            handleError(error = epgPlayerUiModel.error)
        }
    }

    private fun initializePlayer() {
        // An existing player is kept and only re-prepared with a new source. This is the path
        // taken when retrying after a BehindLiveWindowException.
        if (simpleExoPlayer == null) {
            val adaptiveTrackSelectionFactory = AdaptiveTrackSelection.Factory()
            trackSelector = DefaultTrackSelector(adaptiveTrackSelectionFactory)

            simpleExoPlayer = ExoPlayerFactory.newSimpleInstance(context, trackSelector)
            simpleExoPlayer?.addListener(this)
            simpleExoPlayer?.playWhenReady = true

            findViewById<PlayerView>(R.id.simpleExoPlayerView).player = simpleExoPlayer
            findViewById<PlayerView>(R.id.simpleExoPlayerView).visibility = View.VISIBLE
        }

        // These headers are attached to every HTTP request the HLS source makes, for both
        // playlists and segments.
        val headers = mutableMapOf("streamURL" to streamUrl)
        headers["deviceType"] = "ANDROID"
        headers["application"] = "ATOP TV"
        headers["appVersion"] = Constant.VERSION_NAME
        headers["token"] = Constant.AES_TOKEN

        val defaultHttpDataSourceFactory =
            DefaultHttpDataSourceFactory(userAgent, bandwidthMeter)
        // Calling set replaces all default request properties with this map instead of merging
        // into them.
        defaultHttpDataSourceFactory.defaultRequestProperties.set(headers)
        val mediaSourceFactory = HlsMediaSource.Factory(defaultHttpDataSourceFactory)
        val mediaSource: MediaSource = mediaSourceFactory.createMediaSource(Uri.parse(streamUrl))

        // The second argument to prepare is resetPosition. True moves playback to the default
        // position, which for a live stream is near the live edge; false keeps the current
        // position.
        if (isBehindLiveWindowError) {
            simpleExoPlayer?.prepare(mediaSource, true, false)
            isBehindLiveWindowError = false
        } else {
            simpleExoPlayer?.prepare(mediaSource, false, false)
        }
    }

    private fun releasePlayer() {
        if (simpleExoPlayer != null) {
            simpleExoPlayer?.release()
            simpleExoPlayer = null
            trackSelector = null
        }
    }

    /**
     * Only pauses playback; the player and its source stay alive, so setting playWhenReady back to
     * true would resume.
     */
    fun stopPlayer() {
        simpleExoPlayer?.playWhenReady = false
    }

    private fun handleError(error: EPGPlayerState) {
        /* Dismiss the previous playing instance, first */
        releasePlayer()
        /* Hide the player view to show the error message and dismiss the progress bar */
        findViewById<PlayerView>(R.id.simpleExoPlayerView).visibility = View.INVISIBLE
        showOrHideLoader(canShow = false)

        // Any other state value only gets the release, hide and loader steps above, with no
        // message and no timeout change.
        when (error) {
            EPGPlayerState.CHANNEL_BLOCKED -> {
                /* Show error message */
                showOrHideErrorMessage(
                    canShow = true,
                    message = context.getString(R.string.msg_channel_blocked)
                )
                playerState = EPGPlayerState.CHANNEL_BLOCKED

                /* When channel is blocked, we don't need any epg timeout. So, dismiss the epg activity timeout, if any */
                (context as EPGActivity).stopEPGTimeout()
            }

            EPGPlayerState.CHANNEL_NOT_AVAILABLE -> {
                /* Show error message */
                showOrHideErrorMessage(
                    canShow = true,
                    message = context.getString(R.string.msg_channel_not_available)
                )
                playerState = EPGPlayerState.CHANNEL_NOT_AVAILABLE

                /* When channel is unavailable, we need epg activity timeout. So, start epg activity timeout */
                (context as EPGActivity).startEPGTimeout()
            }
        }
    }

    /**
     * Visibility is compared before it is set, so repeated calls with the same flag change
     * nothing.
     */
    private fun showOrHideLoader(canShow: Boolean) {
        if (canShow && findViewById<ProgressBar>(R.id.pbVideoPreviewLoader).visibility != View.VISIBLE) {
            findViewById<ProgressBar>(R.id.pbVideoPreviewLoader).visibility = View.VISIBLE
        } else if (!canShow && findViewById<ProgressBar>(R.id.pbVideoPreviewLoader).visibility != View.INVISIBLE) {
            findViewById<ProgressBar>(R.id.pbVideoPreviewLoader).visibility = View.INVISIBLE
        }
    }

    private fun showOrHideErrorMessage(canShow: Boolean, message: String) {
        if (canShow && findViewById<TextView>(R.id.tvErrorMsgInVideoPreview).visibility != View.VISIBLE) {
            findViewById<TextView>(R.id.tvErrorMsgInVideoPreview).text = message
            findViewById<TextView>(R.id.tvErrorMsgInVideoPreview).visibility = View.VISIBLE
        } else if (!canShow && findViewById<TextView>(R.id.tvErrorMsgInVideoPreview).visibility != View.INVISIBLE) {
            findViewById<TextView>(R.id.tvErrorMsgInVideoPreview).visibility = View.INVISIBLE
        }
    }

    override fun onTimelineChanged(timeline: Timeline?, manifest: Any?, reason: Int) {
    }

    /**
     * Runs on each track change, so the closed caption setting is re-applied whenever a new source
     * is prepared.
     */
    override fun onTracksChanged(trackGroups: TrackGroupArray?, trackSelections: TrackSelectionArray?) {
        if (simpleExoPlayer == null) return

        /* Enable or disable the text renderer according to the closed caption setting */
        var textRenderIndex = 0
        // The scan keeps the index of the last renderer whose type is text.
        for (rendererIndex in 0 until simpleExoPlayer!!.rendererCount) {
            when (simpleExoPlayer!!.getRendererType(rendererIndex)) {
                C.TRACK_TYPE_TEXT -> {
                    textRenderIndex = rendererIndex
                }
            }
        }

        // A fresh builder starts from default parameters, so each call replaces every earlier
        // track selector parameter, not just this renderer's flag.
        val parametersBuilder = DefaultTrackSelector.ParametersBuilder().setRendererDisabled(
            textRenderIndex, !epgPlayerViewModel.isClosedCaptionEnabled
        )
        trackSelector?.setParameters(parametersBuilder)
    }

    override fun onLoadingChanged(isLoading: Boolean) {
    }

    override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters?) {
    }

    /**
     * The loader follows buffering alone. Keep-screen-on is set when READY while playing, and
     * cleared when READY while paused or when ENDED.
     */
    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        showOrHideLoader(
            canShow = (playbackState == Player.STATE_BUFFERING)
        )
        if (playbackState == Player.STATE_READY) {
            if (playWhenReady) {
                ((context) as? EPGActivity)?.window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            } else {
                ((context) as? EPGActivity)?.window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            }
        }
        if (playbackState == Player.STATE_ENDED) ((context) as? EPGActivity)?.window?.clearFlags(
            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
        )

    }

    override fun onRepeatModeChanged(repeatMode: Int) {
    }

    override fun onShuffleModeEnabledChanged(shuffleModeEnabled: Boolean) {
    }

    /**
     * Falling behind the live window is recovered in place by re-preparing the same URL at the
     * live edge. Every other error tears down the player and shows the unavailable message.
     */
    override fun onPlayerError(error: ExoPlaybackException?) {
        if (error?.cause is BehindLiveWindowException) {
            /* Re-initialise player at the live edge */
            isBehindLiveWindowError = true
            initializePlayer()
        } else {
            /* Show error message */
            handleError(error = EPGPlayerState.CHANNEL_NOT_AVAILABLE)
        }
    }

    override fun onPositionDiscontinuity(reason: Int) {
    }

    override fun onSeekProcessed() {
    }
}
