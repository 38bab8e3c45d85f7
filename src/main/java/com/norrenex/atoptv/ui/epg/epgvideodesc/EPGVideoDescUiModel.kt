/*
 * Display strings for an airing plus its channel: logo, start, end, name.
 */
package com.norrenex.atoptv.ui.epg.epgvideodesc

import com.norrenex.atoptv.models.Channel

data class EPGVideoDescUiModel(
    val channel: Channel,
    val channelLogo: String,
    val airingStartTime: String,
    val airingEndTime: String,
    val airingName: String
)
