/*
 * Display strings for a focused recording; for a series, channelName holds the series label.
 */
package com.norrenex.atoptv.ui.pvr

data class RecordingUiModel(
    val title : String,
    val channelName : String,
    val duration : String,
    val info : String,
    val isCurrentlyRecording : Boolean,
    val isSeries : Boolean
)
