/*
 * A plain holder with no constructor logic, where every property except duration is lateinit and
 * throws if read unset.
 */
package com.norrenex.atoptv.models

import java.util.Date

class Episode {
    lateinit var created :Date
    lateinit var source :String
    lateinit var logo :String
    lateinit var id :String
    lateinit var text :String
    lateinit var title :String
    lateinit var channel :String
    lateinit var isCurrentlyRecording :String
    var duration: Int = 0
    lateinit var recordingType :String
}
