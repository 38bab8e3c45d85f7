/*
 * Extends the Leanback transport glue with rewind and fast-forward buttons that jump 25 seconds
 * back or forward. The two actions are appended after the parent's primary actions. Clicks on them
 * are matched by reference and handled here, and every other action goes to the parent.
 */
package com.norrenex.atoptv.ui.playback

import android.content.Context
import androidx.leanback.media.PlaybackTransportControlGlue
import androidx.leanback.widget.Action
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.PlaybackControlsRow
import com.google.android.exoplayer2.ext.leanback.LeanbackPlayerAdapter
import java.util.concurrent.TimeUnit

class VideoPlayerGlue(
    context: Context,
    impl: LeanbackPlayerAdapter
) : PlaybackTransportControlGlue<LeanbackPlayerAdapter>(context, impl) {

    private val mFastForwardAction = PlaybackControlsRow.FastForwardAction(context)
    private val mRewindAction = PlaybackControlsRow.RewindAction(context)

    override fun onCreatePrimaryActions(adapter: ArrayObjectAdapter) {
        super.onCreatePrimaryActions(adapter)
        adapter.add(mRewindAction)
        adapter.add(mFastForwardAction)
    }

    public override fun onActionClicked(action: Action) {
        if (shouldDispatchAction(action)) {
            dispatchAction(action)
            return
        }
        super.onActionClicked(action)
    }

    private fun shouldDispatchAction(action: Action): Boolean {
        return action === mRewindAction || action === mFastForwardAction
    }

    private fun dispatchAction(action: Action) {
        when {
            action === mRewindAction -> {
                rewind()
            }
            action === mFastForwardAction -> {
                fastForward()
            }
        }
    }

    fun rewind() {
        // Clamped at 0: at 10,000 ms, 10,000 − 25,000 = −15,000, which seeks to 0.
        var newPosition = currentPosition
        newPosition -= TWENTY_FIVE_SECONDS
        newPosition = if (newPosition < 0) 0 else newPosition
        playerAdapter.seekTo(newPosition)
    }

    fun fastForward() {
        // Nothing happens while duration is -1 or less. Otherwise the target is clamped to the
        // duration: at 590,000 of 600,000 ms, 615,000 becomes 600,000.
        if (duration > -1) {
            var newPosition = currentPosition
            newPosition += TWENTY_FIVE_SECONDS
            newPosition = if (newPosition > duration) duration else newPosition
            playerAdapter.seekTo(newPosition)
        }
    }

    companion object {
        private val TWENTY_FIVE_SECONDS = TimeUnit.SECONDS.toMillis(25)
    }
}
