package com.norrenex.atoptv.models

/**
 * An alert is shown only when warning is set, once per id.
 */
class WeatherAlert {
    var id: Int = 0
    var warning: Boolean = false
    var title: String? = null
    var message: String? = null
    var toneURL: String? = null
}
