/*
 * Wraps one RecordingInfo, whose success and recordedDuration start at false and zero.
 */
package com.norrenex.atoptv.models

class RecordingResponse {
    lateinit var recording: RecordingInfo

    class RecordingInfo {
        var success: Boolean = false
        var recordedDuration: Int = 0
        lateinit var isCurrentlyRecording: String
    }
}
