/*
 * Holds one programme slot on a channel, built either by Jackson from JSON or directly from a
 * title and a display time. The JSON constructor fills in a "No Data" title when needed and
 * derives endTime from the start Date plus the duration in minutes. Both times are fixed at
 * construction, so they do not follow later changes to duration.
 */
package com.norrenex.atoptv.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty
import java.util.Date

class Airing{

    var time : String? = null
    var airingID :String? = null
    var programID :String? = null
    var seriesID :String? = null
    var image :String? = null
    var duration :Int = 0
    var text :String? = null
    var recordingInitiated :String? = null
    var currentlyRecording :String? = null
    var startTime  : Date? = null
    var endTime : Date? = null
    var title :String
    var airingType : String? = null
    companion object{
        const val ONE_MINUTE_IN_MILLIS = 60000L//millisecs
    }
    /**
     * Placeholder path: only title and the text time are set, so startTime, endTime and the ids
     * stay null and duration stays 0.
     */
    constructor(title : String, time : String){
        this.title = title
        this.time = time
    }
    @JsonCreator
    constructor(
        @JsonProperty("airingID") airingID :String?,
        @JsonProperty("programID") programID :String?,
        @JsonProperty("seriesID") seriesID :String?,
        @JsonProperty("title") title :String?,
        @JsonProperty("airingType") airingType :String?,
        @JsonProperty("time") time : Date?,
        @JsonProperty("image")image :String?,
        @JsonProperty("duration") duration : Int,
        @JsonProperty("text") text : String?,
        @JsonProperty("recordingInitiated") recordingInitiated :String?,
        @JsonProperty("isCurrentlyRecording") isCurrentlyRecording :String?,
    ){
        this.airingID = airingID
        this.programID = programID
        this.seriesID = seriesID
        // Null or empty titles become "No Data", so the non-null title always holds text.
        if(title == null || title.equals("",true))
            this.title = "No Data"
        else
            this.title = title!!
        this.airingType = airingType
        this.image = image
        this.duration = duration
        this.text = text
        this.recordingInitiated = recordingInitiated
        this.currentlyRecording = isCurrentlyRecording
        // The JSON "time" value goes into startTime, not into the String time field, which stays
        // null on this path.
        startTime  = time
        endTime = getEndTimeInLocalFormat(time,duration)
    }

    private fun getEndTimeInLocalFormat(
        startTime:Date?,
        duration:Int
    ): Date? {
        if(startTime == null)
            return null
        // Multiplying by the Long constant keeps the sum in Long, so a 30 minute airing adds
        // 1,800,000 ms to the start.
        return Date(startTime.time+(duration* ONE_MINUTE_IN_MILLIS))
    }
}
