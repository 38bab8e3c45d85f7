/*
 * Player UI states: loading, a stream URL, an error kind, or a channel label with its channel.
 */
package com.norrenex.atoptv.ui.epg.epgplayer

import com.norrenex.atoptv.models.Channel

sealed class EPGPlayerUiModel {
    object Loading : EPGPlayerUiModel()
    class Success(val url: String) : EPGPlayerUiModel()
    class Error(val error: EPGPlayerState) : EPGPlayerUiModel()
    class UpdateChannel(val channelNameAndNo: String, val channel: Channel) : EPGPlayerUiModel()
}
