/*
 * Forwards position lookups for recordings, scheduled recordings and episodes straight to
 * PVRRepository and keeps no state of its own, so out-of-range positions behave however the
 * repository handles them.
 */
package com.norrenex.atoptv.ui.pvr.pvrgrid

import com.norrenex.atoptv.data.PVRRepository
import com.norrenex.atoptv.models.Episode
import com.norrenex.atoptv.models.MyRecording
import com.norrenex.atoptv.models.MyScheduledRecording

class PVRGridViewModel (
    private val pvrRepository: PVRRepository
) {

    fun getRecordingForPosition (position:Int): MyRecording {
        return pvrRepository.getRecordingAt(position)
    }

    fun getScheduledRecordingForPosition (position:Int): MyScheduledRecording {
        return pvrRepository.getScheduledRecordingAt(position)
    }

    /**
     * Needs both indices: the parent recording comes first, then the episode within it.
     */
    fun getEpisode(recordingPosition: Int, episodePosition: Int): Episode {
        return pvrRepository.getEpisodeAt(recordingPosition,episodePosition)
    }

}
