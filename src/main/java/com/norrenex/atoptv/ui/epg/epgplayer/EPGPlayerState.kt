/*
 * Three outcomes a channel player can report: blocked, unavailable, playing.
 */
package com.norrenex.atoptv.ui.epg.epgplayer

enum class EPGPlayerState {
    CHANNEL_BLOCKED,
    CHANNEL_NOT_AVAILABLE,
    PLAYING
}
