/*
 * Holds a scheduled recording; every String property is lateinit, so reading one before it is set
 * throws.
 */
package com.norrenex.atoptv.models

class MyScheduledRecording {
    lateinit var id: String
    lateinit var recordingType: String
    lateinit var channel: String
    var duration: Int = 0
    lateinit var seriesid: String
    lateinit var title: String
    lateinit var text: String
    lateinit var logo: String
}
