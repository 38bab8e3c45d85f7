/*
 * Matches the recordings reply, but the list sits under recordingschedule and stays null when
 * absent.
 */
package com.norrenex.atoptv.models

class GetScheduledRecordingResponse {
    var success : Boolean = false
    var recordedDuration: Int = 0
    var allowedRecordingDuration: Int = 0
    var recordingschedule: MutableList<MyScheduledRecording>? = null
}
