/*
 * Keeps the current channel guide in memory and relays channel and airing selections between
 * subscribers. Each fetch (paid, free, or refresh) stores the list in `channels`, clamps the saved
 * last-watched position to it, and sets Constant.isFreeUser. That flag later decides which
 * stream-URL endpoint getChannelStreamUrl calls. Methods that read `channels` need a fetch to have
 * assigned it first, because the lateinit property throws until then. Preferences for the last
 * channel, blocked ratings and captions are read and written through SharedPrefHelper.
 */
package com.norrenex.atoptv.data

import com.jakewharton.rxrelay2.BehaviorRelay
import com.norrenex.atoptv.R
import com.norrenex.atoptv.app.Constant
import com.norrenex.atoptv.models.Airing
import com.norrenex.atoptv.models.Channel
import com.norrenex.atoptv.models.NavigationMenuData
import com.norrenex.atoptv.service.ApiRequestState
import com.norrenex.atoptv.service.AtopApi
import com.norrenex.atoptv.util.RxUtil
import io.reactivex.Observable
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class EPGRepository @Inject constructor(
    private val api: AtopApi,
    val sharedPrefHelper: SharedPrefHelper
) {

    lateinit var channels: List<Channel>
    /**
     * Holds references to the Airing objects passed in, so updateAiringInfoAfterRecordingDeletion
     * changes the flags on those same instances.
     */
    private var recordingInitiatedAirings = mutableListOf<Airing>()

    /**
     * BehaviorRelay replays the latest (channel position, airing position) pair to each new
     * subscriber.
     */
    private val airingInfo: BehaviorRelay<Pair<Int, Int>> = BehaviorRelay.create()

    data class EPGData(
        val navigationMenuData: List<NavigationMenuData>,
        val channels: List<Channel>
    )

    private val channelInfo: BehaviorRelay<Int> = BehaviorRelay.create()

    fun getAiringChangeUpdates(): Observable<Pair<Int, Int>> = airingInfo

    fun getChannelChangeUpdates(): Observable<Int> = channelInfo

    fun changeChannel(channelPosition: Int) {
        // A repeated selection of the current position emits nothing, but the first call always
        // emits because the relay starts empty.
        if (channelInfo.value == null || channelInfo.value != channelPosition) {
            channelInfo.accept(channelPosition)
        }
    }

    /**
     * Compares the channel number as a string and returns the first matching index, or -1 when
     * none matches.
     */
    fun getChannelPosition(channelNumber: String): Int {
        channels.forEachIndexed { index, channel ->
            if (channel.no.toString() == channelNumber) {
                return index
            }
        }
        return -1
    }

    fun changeAiring(channelPosition: Int, airingPosition: Int) {
        airingInfo.accept(channelPosition to airingPosition)
    }

    fun restartLastPlayedChannel() {
        // Unlike changeChannel, this emits even when the value equals the current one, so
        // subscribers receive the saved position again.
        channelInfo.accept(sharedPrefHelper.lastWatchedChannel)
    }

    fun getChannels(): Observable<ApiRequestState> {
        // The list is assigned inside map, so `channels` changes only when a response arrives. A
        // response slower than five minutes ends the stream with a timeout error before
        // apiStateTransformer wraps it.
        return api.getChannels(Constant.config.service.guide?.data!!, Constant.config.token!!)
            .timeout(5, TimeUnit.MINUTES)
            .map {
                channels = it.channels.toMutableList()
                resetLastWatchedChannelPositionIfNeeded(it.channels)
                Constant.isFreeUser = false
                channels
            }
            .compose(RxUtil.apiStateTransformer())
    }

    fun getChannelsForEpgRefresh(): Observable<List<Channel>> {
        return api.getChannels(Constant.config.service.guide?.data!!, Constant.config.token!!)
            .map {
                channels = it.channels.toMutableList()
                resetLastWatchedChannelPositionIfNeeded(it.channels)
                Constant.isFreeUser = false
                channels
            }
            .onErrorReturn { channels }
            .compose(RxUtil.applyIOSchedulers())
    }

    fun getFreeChannels(): Observable<ApiRequestState> {
        return api.getFreeChannels(Constant.config.service.freebies!!)
            .flatMap {
                channels = it.channels.toMutableList()
                resetLastWatchedChannelPositionIfNeeded(it.channels)
                Constant.isFreeUser = true
                Observable.just(channels)
            }
            .compose(RxUtil.apiStateTransformer())
    }

    fun getChannelStreamUrl(channelID: String): Observable<ApiRequestState> {
        // The flag set by the most recent channel fetch selects the endpoint. Both branches turn
        // failures into ApiRequestState.Error instead of an error signal.
        return if (Constant.isFreeUser) {
            api.getFreeChannelStreamUrl(Constant.config.service.channelURL?.stream!!, channelID)
                .map<ApiRequestState> { ApiRequestState.Success(it) }
                .onErrorReturn { ApiRequestState.Error(it) }
                .compose(RxUtil.applyIOSchedulers())
        } else {
            api.getChannelStreamUrl(
                Constant.config.service.channelURL?.stream!!,
                channelID,
                Constant.config.token ?: ""
            )
                .map<ApiRequestState> { ApiRequestState.Success(it) }
                .onErrorReturn { ApiRequestState.Error(it) }
                .compose(RxUtil.applyIOSchedulers())
        }
    }

    private fun resetLastWatchedChannelPositionIfNeeded(channels: List<Channel>) {
        // With 10 channels, a saved position of 10 or more becomes 0, and positions 0 to 9 are
        // kept.
        if (sharedPrefHelper.lastWatchedChannel > channels.size - 1) {
            sharedPrefHelper.lastWatchedChannel = 0
        }
    }

    private val navigationMenuData by lazy {
        listOf(
            NavigationMenuData("Guide", R.drawable.menu_guide),
            NavigationMenuData("Settings", R.drawable.menu_settings),
            NavigationMenuData("Recordings", R.drawable.menu_recordings)
        )
    }

    /**
     * Wraps the channels as they are at call time, so later fetches do not change an
     * already-emitted EPGData.
     */
    fun getEpgData() = Observable.just(EPGData(navigationMenuData, channels))

    var lastWatchedChannel: Int
        get() = sharedPrefHelper.lastWatchedChannel
        set(position) {
            sharedPrefHelper.lastWatchedChannel = position
        }

    fun getAiringAndChannel(channelPosition: Int, airingPosition: Int): Pair<Channel, Airing> {
        // Positions past the end fall back to index 0. For example, position 12 with 10 channels
        // yields channels[0], and airing position 5 of a 3-airing channel yields its first airing.
        val channel =
            if (channelPosition > channels.size - 1) channels[0] else channels[channelPosition]
        val airing =
            if (airingPosition > channel.airings.size - 1) channel.airings[0] else channel.airings[airingPosition]
        return channel to airing
    }

    fun getChannelForPosition(position: Int): Channel {
        return if (position > channels.size - 1) channels[0] else channels[position]
    }

    fun isChannelBlocked(channel: Channel): Boolean {
        // The stored set lists the blocked ratings, and a channel is blocked when its rating is in
        // it.
        return sharedPrefHelper.canadianClassification.toHashSet().contains(channel.rating)
    }

    fun isClosedCaptionEnabled(): Boolean {
        return sharedPrefHelper.closedCaption == "On"
    }

    fun updateCanadianClassificationPref(rating: String) {
        // This only removes a rating. Calling it with a rating that is not blocked writes the same
        // set back.
        val currentlyBlockedRatings = sharedPrefHelper.canadianClassification.toMutableSet()
        if (currentlyBlockedRatings.contains(rating)) {
            currentlyBlockedRatings.remove(rating)
        }
        sharedPrefHelper.canadianClassification = currentlyBlockedRatings
    }

    fun updateAiringInfoAfterRecordingDeletion(id: String) {
        // An explicit iterator lets matching airings be removed during the traversal without a
        // ConcurrentModificationException.
        val iterator = recordingInitiatedAirings.iterator()
        // Every tracked airing of the deleted recording (or series) is reset and dropped from the list
        while (iterator.hasNext()) {
            val airing = iterator.next()
            if (airing.airingID == id || airing.seriesID == id) {
                airing.recordingInitiated = "no"
                airing.currentlyRecording = "no"
                iterator.remove()
            }
        }
    }

    fun addRecordingInitiatedAiring(airing: Airing) {
        // Membership uses Airing's equals, so each airing is tracked at most once.
        if (!recordingInitiatedAirings.contains(airing)) {
            recordingInitiatedAirings.add(airing)
        }
    }

    fun removeAiringFromRecordingInitiatedList(airing: Airing) {
        if (recordingInitiatedAirings.contains(airing)) {
            recordingInitiatedAirings.remove(airing)
        }
    }
}
