/*
 * Holds the display-ready fields for one airing, built by EPGAiringDescViewModel and shown by
 * EPGAiringDescriptionView; the raw Airing is kept so a live airing's times can drive the
 * per-minute refresh.
 */
package com.norrenex.atoptv.ui.epg.epgchanneldesc

import android.text.Spanned
import com.norrenex.atoptv.models.Airing

data class EPGAiringDescUiModel(val programName: String,
                                val programLogo: String,
                                val programDescription: String,
                                val programTime: String,
                                val channelNameAndNo: Spanned,
                                val isProgramLive: Boolean,
                                val airing: Airing)
