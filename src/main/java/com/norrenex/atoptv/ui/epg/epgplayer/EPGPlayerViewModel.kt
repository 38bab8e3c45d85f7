/*
 * Turns repository channel changes and stream lookups into player UI models. Each channel position
 * the repository emits is stored as the last watched channel and mapped to a labelled
 * UpdateChannel. A stream fetch checks blocking first, then maps the repository's request states
 * to Loading, Success or Error.
 */
package com.norrenex.atoptv.ui.epg.epgplayer

import com.norrenex.atoptv.app.Constant
import com.norrenex.atoptv.data.EPGRepository
import com.norrenex.atoptv.models.Channel
import com.norrenex.atoptv.models.ChannelStreamUrlResponse
import com.norrenex.atoptv.service.ApiRequestState

import io.reactivex.Observable

import javax.inject.Inject

class EPGPlayerViewModel @Inject constructor(
    private val epgRepository: EPGRepository
) {
    fun updateChannelInfo(): Observable<EPGPlayerUiModel> {
        return epgRepository.getChannelChangeUpdates().map { updateChannel(it) }
    }

    /**
     * The position is written back to the repository before the channel is read, so every emitted
     * change is recorded; a channel numbered 5 named News gives the label "5 News".
     */
    private fun updateChannel(channelPosition: Int): EPGPlayerUiModel {
        epgRepository.lastWatchedChannel = channelPosition
        val channel = epgRepository.getChannelForPosition(channelPosition)
        return EPGPlayerUiModel.UpdateChannel("${channel.no} ${channel.name}", channel)
    }

    fun fetchChannelStream(channel: Channel): Observable<EPGPlayerUiModel> {
        return checkForCanadianClassification(channel)
    }

    private fun checkForCanadianClassification(channel: Channel): Observable<EPGPlayerUiModel> {
        return when {
            // A blocked channel yields a single CHANNEL_BLOCKED error only when
            // Constant.isFreeUser is false; otherwise the stream URL is requested by channel id,
            // blocked or not.
            epgRepository.isChannelBlocked(channel) && !Constant.isFreeUser -> Observable.just(
                EPGPlayerUiModel.Error(
                    EPGPlayerState.CHANNEL_BLOCKED
                )
            )
            else -> fetchPlayerStreamUrl(channel.id.toString())
        }
    }

    private fun fetchPlayerStreamUrl(channelID: String): Observable<EPGPlayerUiModel> {
        return epgRepository.getChannelStreamUrl(channelID)
            .map {
                // Request errors and responses whose success flag is false both become
                // CHANNEL_NOT_AVAILABLE, so subscribers cannot tell them apart.
                when (it) {
                    is ApiRequestState.Loading -> EPGPlayerUiModel.Loading
                    is ApiRequestState.Error<*> -> EPGPlayerUiModel.Error(
                        EPGPlayerState.CHANNEL_NOT_AVAILABLE
                    )
                    is ApiRequestState.Success<*> -> {
                        // A Success whose response is not a ChannelStreamUrlResponse throws here,
                        // which ends the stream with an error.
                        val response = it.response as ChannelStreamUrlResponse
                        if (response.channel.success)
                            EPGPlayerUiModel.Success(response.channel.url)
                        else
                            EPGPlayerUiModel.Error(
                                EPGPlayerState.CHANNEL_NOT_AVAILABLE
                            )
                    }
                }
            }
    }

    /**
     * Always false for free users, whatever the repository setting says.
     */
    val isClosedCaptionEnabled: Boolean
        get() = !Constant.isFreeUser && epgRepository.isClosedCaptionEnabled()
}
