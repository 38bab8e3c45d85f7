/*
 * Wraps the recording service calls and caches the last recording lists for position-based access.
 * Create, stop and delete call the API with endpoints and the token from Constant.config, map each
 * response to its recording, and emit an empty RecordingInfo on error, all passed through
 * RxUtil.applyIOSchedulers. The two list calls store their results in fields that the getters,
 * counts and local deletes then read, so each list call must emit before those are used. Seek
 * positions are kept as one JSON map of recording id to position string in
 * SharedPrefHelper.pvrSeekInfo, and each seek method parses it in full.
 */
package com.norrenex.atoptv.data

import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.databind.ObjectMapper
import com.norrenex.atoptv.app.Constant
import com.norrenex.atoptv.models.Airing
import com.norrenex.atoptv.models.Channel
import com.norrenex.atoptv.models.Episode
import com.norrenex.atoptv.models.MyRecording
import com.norrenex.atoptv.models.MyScheduledRecording
import com.norrenex.atoptv.models.RecordingResponse.RecordingInfo
import com.norrenex.atoptv.service.AtopApi
import com.norrenex.atoptv.util.RxUtil
import io.reactivex.Observable

class PVRRepository(private val api: AtopApi, private val sharedPrefHelper: SharedPrefHelper, private val objectMapper: ObjectMapper) {
    /**
     * Set only inside getRecording's map step, so any getter or count called before that first
     * emission throws UninitializedPropertyAccessException.
     */
    private lateinit var myRecordings: MutableList<MyRecording>
    private lateinit var myScheduledRecordings: MutableList<MyScheduledRecording>


    fun createRecording(airingInfo: Pair<Channel, Airing>, recordType: String): Observable<RecordingInfo> {
        // The !! checks run when this method is called, before the Observable exists, so a missing
        // endpoint, token or airingID throws here and is not turned into an empty result by
        // onErrorReturn.
        return api.createRecording(Constant.config.service.recording?.start!!, Constant.config.token!!, airingInfo.first.id.toString(), airingInfo.second.airingID!!, recordType)
                .map {
                    it.recording
                }.onErrorReturn {
                    // Subscribers see a default RecordingInfo instead of an error.
                    RecordingInfo()
                }.compose<RecordingInfo>(RxUtil.applyIOSchedulers())
    }

    fun stopRecording(airingInfo: Pair<Channel, Airing>, recordType: String): Observable<RecordingInfo> {
        var airingOrSeriesID: String? = null
        // Only the exact string "series" selects the series id; any other recordType, such as
        // "single", uses the airing id, and whichever id is chosen must be non-null for the !!
        // below.
        if(recordType == "series") {
            airingOrSeriesID = airingInfo.second.seriesID
        } else {
            airingOrSeriesID = airingInfo.second.airingID
        }
        return api.stopRecording(Constant.config.service.recording?.stop!!, Constant.config.token!!, airingOrSeriesID!!, recordType)
                .map {
                    it.recording
                }.onErrorReturn {
                    RecordingInfo()
                }.compose<RecordingInfo>(RxUtil.applyIOSchedulers())
    }

    fun deleteRecording(id: String, deletionType: String): Observable<RecordingInfo> {
        return api.deleteRecording(Constant.config.service.recording?.delete!!, Constant.config.token!!, id, deletionType)
                .map {
                    it.recording
                }.onErrorReturn {
                    RecordingInfo()
                }.compose<RecordingInfo>(RxUtil.applyIOSchedulers())
    }

    fun getRecording() : Observable<List<MyRecording>> {
        return api.getRecordings(Constant.config.service.recording?.list!!, Constant.config.token!!)
            .map {
                // A null list from the server becomes an empty cache. On error this step is
                // skipped, so the cache keeps its previous contents while an empty list is
                // emitted.
                myRecordings = it.recordings ?: arrayListOf()
                myRecordings
            }.onErrorReturn {
                arrayListOf()
            }.compose(RxUtil.applyIOSchedulers())
    }

    fun getScheduledRecording() : Observable<List<MyScheduledRecording>> {
        return api.getScheduledRecordings(Constant.config.service.recording?.schedule!!, Constant.config.token!!)
            .map {
                myScheduledRecordings = it.recordingschedule?: arrayListOf()
                myScheduledRecordings
            }.onErrorReturn {
                arrayListOf()
            }.compose(RxUtil.applyIOSchedulers())
    }


    fun getRecordingAt(position: Int) : MyRecording {
        return myRecordings[position]
    }

    fun getScheduledRecordingAt(position: Int) : MyScheduledRecording {
        return myScheduledRecordings[position]
    }

    fun getEpisodeAt(recordingPosition: Int, episodePosition: Int): Episode {
        // Throws if this recording has no episodes list, or if either index is out of range.
        return myRecordings[recordingPosition].episodes!![episodePosition]
    }

    fun getEpisodeCountOfRecording(recordingPosition: Int) : Int {
        return myRecordings[recordingPosition].episodes!!.size
    }

    fun getRecordingCount() : Int {
        return myRecordings.size
    }

    fun getScheduledRecordingCount() : Int {
        return myScheduledRecordings.size
    }

    /**
     * Changes only the cached list, not the server; later positions shift down by one, so callers
     * must refresh any indices they hold.
     */
    fun deleteMyRecording(position: Int) {
        myRecordings.removeAt(position)
    }

    fun deleteMyScheduledRecording(position: Int) {
        myScheduledRecordings.removeAt(position)
    }

    fun checkForPVRSeekInfo(recordingId: String) : String? {
        if(sharedPrefHelper.pvrSeekInfo == null) {
            return null
        }
        // The stored string is parsed on every lookup; malformed JSON makes readValue throw.
        val seekInfoHashMap = objectMapper.readValue(
                sharedPrefHelper.pvrSeekInfo,
                object : TypeReference<HashMap<String, String>>() {})

        // Returns null when this recording has no saved position.
        return if(seekInfoHashMap.containsKey(recordingId)) {
            seekInfoHashMap[recordingId]
        } else {
            null
        }
    }

    fun removePVRSeekInfo(recordingId: String) {
        if(sharedPrefHelper.pvrSeekInfo == null) {
            return
        }
        val seekInfoHashMap = objectMapper.readValue(
                sharedPrefHelper.pvrSeekInfo,
                object : TypeReference<HashMap<String, String>>() {})
        seekInfoHashMap.remove(recordingId)
        // The map is written back even when the id was absent, which leaves the stored data
        // unchanged in content.
        sharedPrefHelper.pvrSeekInfo = objectMapper.writeValueAsString(seekInfoHashMap)
    }

    /**
     * Adds or replaces this recording's position; the positions of other recordings are kept.
     */
    fun updatePVRSeekInfo(recordingId: String, seekPosition: String) {
        // When nothing is stored yet, a fresh map is started, so the first update saves a
        // one-entry map such as an id mapped to "120".
        val seekInfoHashMap = if (sharedPrefHelper.pvrSeekInfo == null) HashMap<String, String>() else objectMapper.readValue(
                sharedPrefHelper.pvrSeekInfo,
                object : TypeReference<HashMap<String, String>>() {})
        seekInfoHashMap[recordingId] = seekPosition
        sharedPrefHelper.pvrSeekInfo = objectMapper.writeValueAsString(seekInfoHashMap)
    }
}
