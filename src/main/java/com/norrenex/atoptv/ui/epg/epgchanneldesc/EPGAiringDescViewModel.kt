/*
 * Turns airing-change events from EPGRepository into EPGAiringDescUiModel values, and produces a
 * per-minute time text for live airings. Each event is resolved through the repository into a
 * Channel and Airing pair, whose fields are formatted into a title, a logo URL, a description, a
 * time text and an HTML-styled channel label. calculateDisplayableProgramTime serves both the
 * one-off model and the periodic refresh, so both show the same wording.
 */
package com.norrenex.atoptv.ui.epg.epgchanneldesc

import android.os.Build
import android.text.Html
import android.text.Spanned
import android.text.format.DateUtils
import com.norrenex.atoptv.app.Constant
import com.norrenex.atoptv.data.EPGRepository
import com.norrenex.atoptv.models.Airing
import com.norrenex.atoptv.models.Channel
import com.norrenex.atoptv.util.ActivityUtil
import com.norrenex.atoptv.util.RxUtil
import io.reactivex.Observable
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.concurrent.TimeUnit
import javax.inject.Inject

class EPGAiringDescViewModel @Inject constructor(private val epgRepository: EPGRepository) {
    /**
     * A 12-hour clock with an AM/PM marker, used for the start time in every branch where the
     * airing is not running.
     */
    private val requiredFormat: SimpleDateFormat = SimpleDateFormat("hh:mm a")

    fun getAiringDataToDisplay(): Observable<EPGAiringDescUiModel> {
        // Each event's pair is looked up into a pair whose first value is the Channel and whose
        // second is the Airing.
        return epgRepository.getAiringChangeUpdates()
                .map { epgRepository.getAiringAndChannel(it.first, it.second) }
                .flatMap { computeDisplayableAiring(it.first, it.second) }
    }

    private fun computeDisplayableAiring(channel: Channel, airing: Airing): Observable<EPGAiringDescUiModel> {
        val epgAiringDescUiModel = EPGAiringDescUiModel(
                programName = airing.title,
                programLogo = getProgramLogo(airing),
                programDescription = airing.text ?: "",
                programTime = getProgramTime(airing),
                channelNameAndNo = getChannelNameAndNo(channel),
                isProgramLive = ActivityUtil.isAiringLive(airing),
                airing = airing
        )
        // Wrapping the model in an Observable lets flatMap apply RxUtil's computation-scheduler
        // transformer to it.
        return Observable.just(epgAiringDescUiModel).compose(RxUtil.applyComputationScheduler())
    }

    private fun getChannelNameAndNo(channel: Channel): Spanned {
        // The channel number is shown in white and the name in green; Html.fromHtml turns the
        // markup into a styled Spanned.
        val channelNameAndNumber = "<font color='#FFFFFF'>${channel.no}</font> <font color='#8AB53A'>${channel.name}</font>"
        // Above API level N the overload that takes a mode flag is used; lower levels use the
        // single-argument form.
        return if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
            Html.fromHtml(channelNameAndNumber, Html.FROM_HTML_MODE_LEGACY)
        } else {
            Html.fromHtml(channelNameAndNumber)
        }
    }

    private fun getProgramLogo(airing: Airing): String{
        // The logo URL is the guide's programlogo value from config followed by the airing's
        // image.
        return "${Constant.config.service.guide?.programlogo}${airing.image}"
    }

    private fun getProgramTime(airing: Airing): String {
        // An airing without a start time shows no time text; when it has a start time, endTime
        // must also be non-null.
        return if (airing.startTime == null) ""
        else calculateDisplayableProgramTime(airing.startTime!!, airing.endTime!!)
    }

    fun updateProgramTimePeriodically(startTime: Date, endTime: Date): Observable<String> {
        // Emits the time text at the start of each following minute: at 12:00:42.300, toNextMinute
        // is 60000 - 42300 = 17700 ms, so the first tick comes at 12:01:00 and the next ticks
        // follow every 60000 ms.
        val now = Calendar.getInstance()
        // Delay until the start of the next minute, then refresh every minute
        val toNextMinute = 60 * 1000 - (now.get(Calendar.SECOND) * 1000 + now.get(Calendar.MILLISECOND))
        return Observable.interval(toNextMinute.toLong(), DateUtils.MINUTE_IN_MILLIS, TimeUnit.MILLISECONDS)
                .map { calculateDisplayableProgramTime(startTime, endTime) }
                .compose(RxUtil.applyComputationScheduler())
    }

    private fun calculateDisplayableProgramTime(startTime: Date, endTime: Date): String{
        if (startTime.time < Date().time && Date().time < endTime.time){
            // Live only when now is strictly between start and end. With 125500 ms left, integer
            // division gives 2 minutes, and the 5500 ms remainder adds 1, so the formatter
            // receives 3.
            var remainingMinutes = (endTime.time - Date().time).toInt() / (1000 * 60)
            // Any partial minute counts as a whole one, so a running airing never shows 0 minutes
            // remaining.
            if (((endTime.time - Date().time).toInt()%(1000*60)) != 0)
                remainingMinutes+=1
            return "${ActivityUtil.getTimeInHoursAndMinutesFormat(remainingMinutes)} remaining"
        }
        else{
            // Shown when the airing is not currently running; days other than today and tomorrow
            // show the date.
            return if (DateUtils.isToday(startTime.time)){
                "Today at ${requiredFormat.format(startTime)}"
            }
            else if (DateUtils.isToday(startTime.time - DateUtils.DAY_IN_MILLIS)){
                "Tomorrow at ${requiredFormat.format(startTime)}"
            }
            else{
                "${SimpleDateFormat("dd MMM").format(startTime)} at ${requiredFormat.format(startTime)}"
            }
        }
    }
}
