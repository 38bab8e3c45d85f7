/*
 * Mutable holder for a single recording; nullable fields start null and duration zero, while
 * lateinit strings must be set before reading.
 */
package com.norrenex.atoptv.models

import java.util.Date

class MyRecording {
    lateinit var id: String
    lateinit var recordingType: String
    lateinit var isCurrentlyRecording: String
    var created: Date? = null
    var source: String? = null
    lateinit var channel: String
    var duration: Int = 0
    var episodes: List<Episode>? = null
    lateinit var title: String
    var text: String? = null
    lateinit var logo: String
}
