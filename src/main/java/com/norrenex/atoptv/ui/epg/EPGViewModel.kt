/*
 * Turns key, click and focus events from the EPG screen into EPGUiModel results, changing playback
 * and airing state in the EPG repository along the way. Event handlers return at once, while guide
 * loading, hourly refresh and recording calls return Observables the caller subscribes to. Each
 * channel switch goes through changeChannel, which saves the channel playing before the switch so
 * playPreviousChannel can go back to it. A successful recording call writes its new state onto the
 * Airing object itself and into the global recorded-duration counter.
 */
package com.norrenex.atoptv.ui.epg

import com.norrenex.atoptv.R
import com.norrenex.atoptv.app.Constant
import com.norrenex.atoptv.app.ResourceProvider
import com.norrenex.atoptv.data.EPGRepository
import com.norrenex.atoptv.data.PVRRepository
import com.norrenex.atoptv.models.Airing
import com.norrenex.atoptv.models.Channel

import io.reactivex.Observable

import java.util.Date
import java.util.concurrent.TimeUnit

import javax.inject.Inject

class EPGViewModel @Inject
constructor(
    private val epgRepository: EPGRepository,
    private val pvrRepository: PVRRepository,
    private val resourceProvider: ResourceProvider
) {
    private var currentFocusedChannelPosition: Int = 0
    // Row of the last airing that had focus, compared with each new focus to tell when focus has
    // moved to another row.
    private var previousFocusedChannelPosition: Int = 0

    // Starts as the channel playing at construction, and changeChannel then overwrites it with the
    // channel playing just before each switch.
    var lastWatchedChannelPosition: Int = epgRepository.lastWatchedChannel

    fun getEPGData(): Observable<EPGRepository.EPGData> {
        return epgRepository.getEpgData()
    }

    fun refreshEPGData(): Observable<List<Channel>> {
        // The first emission comes after one hour, not at once, and then every hour. flatMap
        // merges the fetches, so a slow fetch can overlap the next one.
        return Observable.interval(1, TimeUnit.HOURS)
                .flatMap {
                    epgRepository.getChannelsForEpgRefresh()
                }
    }

    fun lastWatchedChannel() = epgRepository.lastWatchedChannel

    private fun restartLastPlayedChannel() = epgRepository.restartLastPlayedChannel()

    private fun changeChannel(channelPosition: Int) {
        // Must read the repository before switching, or it would store the new channel instead of
        // the one being left.
        lastWatchedChannelPosition = epgRepository.lastWatchedChannel
        epgRepository.changeChannel(channelPosition)
    }

    // Switching back records the current channel as the previous one, so repeated calls toggle
    // between two channels.
    fun playPreviousChannel() = changeChannel(lastWatchedChannelPosition)

    // Resume asks the screen to restore focus. The weather-alert case and the full-screen arrow
    // cases only act on playback and return Idle.
    fun handleEPGEvent(event: EPGUserEvent) : EPGUiModel {
        return when (event) {
            is EPGUserEvent.Resume -> {
                restartLastPlayedChannel()
                EPGUiModel.UpdateFocus
            }
            is EPGUserEvent.WeatherAlertDismissed -> {
                restartLastPlayedChannel()
                EPGUiModel.Idle
            }
            is EPGUserEvent.BackPress -> {
                handleBackPressEvent(event.isNavigationDrawerOpen, event.isPlayerInFullScreen)
            }
            is EPGUserEvent.PlayerFullScreenLeftPress -> {
                handleLeftPressInFullScreen()
                EPGUiModel.Idle
            }
            is EPGUserEvent.PlayerFullScreenRightPress -> {
                handleRightPressInFullScreen()
                EPGUiModel.Idle
            }
        }
    }

    fun handleClickEventsOfAiring(channelPosition: Int): EPGUiModel {
        val channel = epgRepository.getChannelForPosition(channelPosition)
        val isChannelBlocked = epgRepository.isChannelBlocked(channel)

        // A blocked channel is still tuned, and the screen is asked for a PIN matching its rating.
        // Free users skip this check.
        if (!Constant.isFreeUser && isChannelBlocked) {
            val uiEvent = EPGUiModel.ShowPinVerificationDialog(channel.rating)
            changeChannel(channelPosition)
            return uiEvent
        }

        // Clicking the channel that is already playing enlarges the player instead of tuning it
        // again.
        return if (epgRepository.lastWatchedChannel != channelPosition) {
            changeChannel(channelPosition)
            EPGUiModel.Idle
        } else {
            EPGUiModel.AnimatePlayerToFullScreen
        }
    }

    fun handleFocusChangeOfAiring(channelPosition: Int, airingPosition: Int): EPGUiModel {
        epgRepository.changeAiring(channelPosition, airingPosition)

        // Moving within the same row gives Idle, while moving to a new row returns the old row so
        // the screen can reset it. For example, going from row 3 to row 5 gives
        // ResetPreviousFocusedChannelRow(3). Because the value starts at 0, a first focus on row 0
        // gives Idle.
        if (previousFocusedChannelPosition != channelPosition) {
            currentFocusedChannelPosition = channelPosition
            val uiEvent = EPGUiModel.ResetPreviousFocusedChannelRow(previousFocusedChannelPosition)
            previousFocusedChannelPosition = channelPosition
            return uiEvent
        }

        previousFocusedChannelPosition = channelPosition
        return EPGUiModel.Idle
    }

    fun handleLongClickOfAiring(channelPosition: Int, airingPosition: Int): EPGUiModel {
        val totalRecordingDuration = Constant.recordedPVRDuration
        // Only a total strictly above the customer's limit blocks recording. A total equal to the
        // limit still allows it.
        val allowedRecordingTimeExpired = totalRecordingDuration > Constant.config.customer!!.allowedRecordingDuration

        if (allowedRecordingTimeExpired) {
            return EPGUiModel.ShowErrorAlert(resourceProvider.getString(R.string.msg_pvr_duration_reached))
        }

        val (channel, airing) = epgRepository.getAiringAndChannel(channelPosition, airingPosition)
        val airingInfo = Pair(channel, airing)

        // A null value means the airing can't be recorded and "no" means nothing is set up yet.
        // Any other value is an active record type, so stopping is offered.
        return when (airing.recordingInitiated) {
            null -> EPGUiModel.ShowErrorAlert(resourceProvider.getString(R.string.msg_recording_not_available))
            "no" -> EPGUiModel.ShowCreateRecordingDialog(airingInfo, channelPosition, airingPosition)
            else -> {
                EPGUiModel.ShowStopRecordingDialog(airingInfo, channelPosition, airingPosition)
            }
        }
    }

    fun createRecording(
        airingInfo: Pair<Channel, Airing>,
        recordType: String,
        channelPosition: Int, airingPosition: Int
    ): Observable<EPGUiModel> {
        return pvrRepository.createRecording(airingInfo, recordType)
            .map {
                // On success the airing takes the chosen record type, and the repository and
                // global duration are updated before the screen redraws that cell. A failed
                // response changes no state and gives Idle.
                if (it.success) {
                    epgRepository.addRecordingInitiatedAiring(airingInfo.second)
                    airingInfo.second.recordingInitiated = recordType
                    airingInfo.second.currentlyRecording = it.isCurrentlyRecording
                    Constant.recordedPVRDuration = it.recordedDuration
                    EPGUiModel.UpdateAiringInEPG(channelPosition, airingPosition)
                } else {
                    EPGUiModel.Idle
                }
            }
    }

    fun stopRecording(
        airingInfo: Pair<Channel, Airing>,
        recordType: String,
        channelPosition: Int, airingPosition: Int
    ): Observable<EPGUiModel> {
        return pvrRepository.stopRecording(airingInfo, recordType)
            .map {
                if (it.success) {
                    epgRepository.removeAiringFromRecordingInitiatedList(airingInfo.second)
                    // Resets both flags to "no", the value handleLongClickOfAiring reads as
                    // nothing set up, so the next long click offers creating a recording.
                    airingInfo.second.recordingInitiated = "no"
                    airingInfo.second.currentlyRecording = "no"
                    Constant.recordedPVRDuration = it.recordedDuration
                    EPGUiModel.UpdateAiringInEPG(channelPosition, airingPosition)
                } else {
                    EPGUiModel.Idle
                }
            }
    }

    fun validateCanadianClassificationPin(pin: String, rating: String): Boolean {
        // A matching PIN stores the rating as allowed and restarts playback. A wrong PIN changes
        // nothing and returns false.
        val isCorrect = pin == Constant.config.pin
        if (isCorrect) {
            epgRepository.updateCanadianClassificationPref(rating)
            restartLastPlayedChannel()
        }
        return isCorrect
    }

    private fun handleBackPressEvent(isNavigationDrawerOpen: Boolean, isPlayerInFullScreen: Boolean): EPGUiModel {
        // The order of checks decides the result. Full screen shrinks the player first. Free users
        // then get the exit fragment when no username is cached, or the exit alert when one is.
        // Everyone else opens the drawer on the first press and gets the exit alert once the
        // drawer is already open.
        if (isPlayerInFullScreen) {
            return EPGUiModel.AnimatePlayerToNormalSize
        }

        if (Constant.isFreeUser) {
            val username = epgRepository.sharedPrefHelper.cachedUsername
            return if (username == null) {
                EPGUiModel.ShowOrHideExitFragment
            } else {
                EPGUiModel.ShowExitAlert
            }
        }

        return if (isNavigationDrawerOpen) {
            EPGUiModel.ShowExitAlert
        } else {
            EPGUiModel.OpenNavigationDrawer
        }
    }

    private fun handleLeftPressInFullScreen() {
        // Wraps around to the last channel. With 5 channels, position 0 gives 5 - 1 = 4, and
        // position 3 gives 2.
        val channelPosition = if (epgRepository.lastWatchedChannel == 0) {
            epgRepository.channels.size
        } else {
            epgRepository.lastWatchedChannel
        }.minus(1)

        changeChannel(channelPosition)
    }

    private fun handleRightPressInFullScreen() {
        // Wraps around to the first channel. With 5 channels, position 4 gives 0, and any other
        // position moves one ahead.
        val channelPosition = if (epgRepository.lastWatchedChannel == epgRepository.channels.size - 1) {
            0
        } else {
            epgRepository.lastWatchedChannel + 1
        }

        changeChannel(channelPosition)
    }

    // Looks only at the first airing and removes at most one per call. It returns true when one
    // was removed. A null end time never expires, and a channel without airings has none to remove.
    fun checkForExpiredAirings(channelPosition: Int): Boolean {
        val channel = epgRepository.getChannelForPosition(channelPosition)
        if (channel.airings.isEmpty() || channel.airings[0].endTime == null) {
            return false
        }
        // Example: an end time one minute in the past makes this true, and after removal the next
        // airing becomes index 0 for the following call.
        val needNotify = Date().time > channel.airings[0].endTime!!.time
        if (needNotify) {
            //The first program is no longer available
            if (channel.airings.size > 1) {
                val nextAiring = channel.airings[1]
                // The next airing counts as recording when a recording is set up for it (not null,
                // which means it can't be recorded, and not "no").
                if (nextAiring.recordingInitiated != null && nextAiring.recordingInitiated != "no") {
                    nextAiring.currentlyRecording = "yes"
                }
            }
            channel.airings.removeAt(0)
            return true
        }
        return false
    }

    fun handleChannelTune(channelNumber: String, isPlayerInFullScreen: Boolean): Int {
        //strip dashes from the entered channel number
        val tunedChannelNumber = channelNumber.replace("-", "")
        val channelPosition = epgRepository.getChannelPosition(tunedChannelNumber)
        // getChannelPosition gives -1 when nothing matches. A found channel is tuned only in full
        // screen, and otherwise the caller just receives the position.
        if (channelPosition != -1 && isPlayerInFullScreen) {
            changeChannel(channelPosition)
        }
        return channelPosition
    }
}
