/*
 * A recordings reply with usage counters, where recordings stays null when it is not supplied.
 */
package com.norrenex.atoptv.models

class GetRecordingResponse {
    var success : Boolean = false
    var recordedDuration: Int = 0
    var allowedRecordingDuration: Int = 0
    var recordings: MutableList<MyRecording>? = null
}
