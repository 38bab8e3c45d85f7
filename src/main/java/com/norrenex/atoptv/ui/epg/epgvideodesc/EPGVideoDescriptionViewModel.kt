package com.norrenex.atoptv.ui.epg.epgvideodesc

import android.text.format.DateUtils
import com.norrenex.atoptv.app.Constant
import com.norrenex.atoptv.data.EPGRepository
import com.norrenex.atoptv.models.Airing
import com.norrenex.atoptv.models.Channel
import com.norrenex.atoptv.util.RxUtil
import io.reactivex.Observable
import java.text.SimpleDateFormat
import java.util.Date
import javax.inject.Inject

class EPGVideoDescriptionViewModel @Inject constructor(private val epgRepository: EPGRepository) {

    /**
     * Assigned on each channel change; the start and end time formatters read it, so it must be
     * set before they run.
     */
    lateinit var requiredAiring: Airing
    private val todayDateFormat = SimpleDateFormat("hh:mm a")
    private val otherDayDateFormat = SimpleDateFormat("dd MMM hh:mm a")

    fun getDisplayableChannelInfo(): Observable<EPGVideoDescUiModel> {
        return epgRepository.getChannelChangeUpdates()
                .map { epgRepository.getChannelForPosition(it) }
                .flatMap { this.computeDisplayableChannel(it) }
    }

    private fun computeDisplayableChannel(channel: Channel): Observable<EPGVideoDescUiModel> {
        // Must run first: getAiringStartTime and getAiringEndTime read requiredAiring.
        requiredAiring = getAiringCorrespondingToCurrentTime(channel)
        val channelLogoUrl = getChannelLogo(channel)
        val startTime = getAiringStartTime()
        val endTime = getAiringEndTime()
        val title = requiredAiring.title
        return Observable.just(EPGVideoDescUiModel(channel, channelLogoUrl, startTime, endTime, title))
                .compose(RxUtil.applyComputationScheduler())
    }

    private fun getChannelLogo(channel: Channel): String {
        val channelImageBaseURL = Constant.config.service.channelURL?.logo
        val channelImage = channel.image
        // Base URL and image name are joined with no separator.
        return channelImageBaseURL + channelImage
    }

    private fun getAiringStartTime(): String {
        val airingStartTime = requiredAiring.startTime
        return when {
            // A missing start time shows as an empty string.
            airingStartTime == null -> ""
            DateUtils.isToday(airingStartTime.time) -> todayDateFormat.format(requiredAiring.startTime)
            else -> otherDayDateFormat.format(requiredAiring.startTime)
        }
    }

    private fun getAiringEndTime(): String {
        val airingEndTime = requiredAiring.endTime
        return when {
            airingEndTime == null -> ""
            DateUtils.isToday(airingEndTime.time) -> todayDateFormat.format(requiredAiring.endTime)
            else -> otherDayDateFormat.format(requiredAiring.endTime)
        }
    }

    /**
     * Compare the end times of each live video with the current time. The end time of the one which won't end will always be
     * great than the current time (since time will always move forward and current time will never catch with the end time of it)
     * Hence the first airing whose end time is greater than the current time is the one currently live.
     * The search stops at the first airing without an end time.
     * @param channel that can have multiple livevideos/eventlogs
     * @return [Airing], or a "No Data" placeholder if none matches
     */
    private fun getAiringCorrespondingToCurrentTime(channel: Channel): Airing {
        // Assumes airings are in time order, so the first not yet ended is live.
        for (airing in channel.airings) {
            // Airings after one with no end time are never checked.
            if (airing.endTime == null) break
            if (Date().time < airing.endTime!!.time) {
                return airing
            }
        }
        // Returned when the list is empty, all airings have ended, or a null end time is reached
        // first.
        return Airing("No Data", "04:30 AM")
    }

}
