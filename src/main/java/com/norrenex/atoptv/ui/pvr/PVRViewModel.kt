/*
 * Turns PVR repository data into PVRUiModel events, and into RecordingUiModel text for the focused
 * item. List loads map a list's size to a bind event or an empty event. Clicks lead to a delete
 * alert, to episode binding, or to playback through checkForSeekPositionInfo. deleteRecording
 * calls the repository, then trims the local list and refreshes EPG airing info.
 * checkForSeekPositionInfo stores the id that updatePVRSeekInfo writes to, so playback must go
 * through it before any seek position is saved.
 */
package com.norrenex.atoptv.ui.pvr

import com.norrenex.atoptv.R
import com.norrenex.atoptv.app.Constant
import com.norrenex.atoptv.app.ResourceProvider
import com.norrenex.atoptv.data.EPGRepository
import com.norrenex.atoptv.data.PVRRepository
import com.norrenex.atoptv.models.MyRecording
import com.norrenex.atoptv.models.MyScheduledRecording
import com.norrenex.atoptv.util.ActivityUtil
import io.reactivex.Observable
import java.text.SimpleDateFormat
import java.util.Date
import javax.inject.Inject

class PVRViewModel @Inject constructor(
    private val epgRepository : EPGRepository,
    private val pvrRepository: PVRRepository,
    private val resource: ResourceProvider) {

    /**
     * Set only by checkForSeekPositionInfo; because it is lateinit, reading it in
     * updatePVRSeekInfo before any playback check throws UninitializedPropertyAccessException.
     */
    private lateinit var currentlyPlayingRecordingId: String
    private val dayFormat = SimpleDateFormat("dd-MMM-yyyy")
    /**
     * 12-hour clock with a marker, so 14:05 prints as 02:05 PM in an English locale.
     */
    private val timeFormat = SimpleDateFormat("hh:mm a")


    /**
     * Emits only the count or NoRecordingsFound; items are later read one at a time by position
     * through getRecordingAt.
     */
    fun getRecordings() : Observable<PVRUiModel>{
        return pvrRepository.getRecording()
            .map {
                if (it.isEmpty()){
                    PVRUiModel.NoRecordingsFound
                } else{
                    PVRUiModel.bindMyRecordings(it.size)
                }
            }
    }

    /**
     * An empty list gives the same NoRecordingsFound event as getRecordings, so the caller has to
     * know which list it asked for.
     */
    fun getScheduledRecordings() : Observable<PVRUiModel>{
        return pvrRepository.getScheduledRecording()
            .map {
                if (it.isEmpty()){
                    PVRUiModel.NoRecordingsFound
                } else{
                    PVRUiModel.bindMyScheduledRecordings(it.size)
                }
            }
    }

    /**
     * Only the exact string "yes" counts as currently recording. For a series, the channel slot
     * carries the series label and duration stays empty; for other items, info shows either the
     * recording-now message or the creation time.
     */
    fun handleFocusChangeOfRecording(position: Int) : RecordingUiModel{
        val recording = pvrRepository.getRecordingAt(position)
        val isCurrentlyRecording = recording.isCurrentlyRecording == "yes"
        return if (recording.recordingType == "series"){
            var recordingInfo = ""
            if ( isCurrentlyRecording) {
                recordingInfo = resource.getString(R.string.msg_recording_now)
            }
            RecordingUiModel(
                recording.title,
                resource.getString(R.string.msg_recording_type_series),
                "",
                recordingInfo,
                isCurrentlyRecording,
                true
            )
        }else{
            // created is force-unwrapped only when the item is not recording, so a finished
            // non-series item with no created date throws NullPointerException.
            RecordingUiModel(
                recording.title,
                recording.channel,
                ActivityUtil.getTimeInHoursAndMinutesFormat(recording.duration),
                if ( isCurrentlyRecording ) resource.getString(R.string.msg_recording_now) else getCorrectDateFormatOfRecordingCreation(recording.created!!),
                isCurrentlyRecording,
                false
            )
        }
    }

    /**
     * Gives the label, a line break, then the day text, " at ", and a time such as 02:05 PM.
     */
    private fun getCorrectDateFormatOfRecordingCreation(created: Date): String {
        return resource.getString(R.string.msg_recorded_on) + "\n" + dayFormat.format(created) +" at " + timeFormat.format(created)
    }

    /**
     * data is the payload of ShowDeleteRecordingAlert, and its runtime type picks the list. On
     * success the returned recordedDuration is stored globally and the local item is removed
     * before counting, so the count excludes it; EPG airing info is then refreshed. For example,
     * deleting position 2 of 5 recordings emits UpdatePvrData(2, 4, RECORDING). Any other type
     * fails at once with no repository call.
     */
    fun deleteRecording(data: Any, position: Int): Observable<PVRUiModel> {
        return when (data) {
            is MyRecording -> {
                pvrRepository.deleteRecording(data.id,data.recordingType)
                    .map {
                        if (it.success){
                            Constant.recordedPVRDuration = it.recordedDuration
                            pvrRepository.deleteMyRecording(position)
                            epgRepository.updateAiringInfoAfterRecordingDeletion(data.id)
                            PVRUiModel.UpdatePvrData(position,pvrRepository.getRecordingCount(),PVRDataType.RECORDING)
                        }else{
                            PVRUiModel.DeleteRecordingFailure
                        }
                    }
            }
            is MyScheduledRecording -> {
                pvrRepository.deleteRecording(data.id,data.recordingType)
                    .map {
                        if (it.success){
                            Constant.recordedPVRDuration = it.recordedDuration
                            pvrRepository.deleteMyScheduledRecording(position)
                            epgRepository.updateAiringInfoAfterRecordingDeletion(data.id)
                            PVRUiModel.UpdatePvrData(position,pvrRepository.getScheduledRecordingCount(),PVRDataType.SCHEDULED_RECORDING)
                        }else{
                            PVRUiModel.DeleteRecordingFailure
                        }
                    }
            }
            else -> Observable.just(PVRUiModel.DeleteRecordingFailure)
        }
    }

    /**
     * A running shake animation means delete mode, so a click asks to delete instead of playing. A
     * series opens its episodes; any other item goes to playback, where a null source throws.
     */
    fun handleClickOfRecording(position: Int, isShakeAnimationStarted: Boolean): PVRUiModel {
        val recording = pvrRepository.getRecordingAt(position)
        return if (isShakeAnimationStarted){
            PVRUiModel.ShowDeleteRecordingAlert(position,recording)
        }else if ( recording.recordingType == "series"){
            PVRUiModel.BindEpisodes(position,pvrRepository.getEpisodeCountOfRecording(position))
        }else{
            checkForSeekPositionInfo(recording.id,recording.title,recording.source!!)
        }
    }

    /**
     * Outside delete mode a scheduled item cannot be played, so a click yields Idle.
     */
    fun handleClickOfScheduledRecording(position: Int, isShakeAnimationStarted: Boolean): PVRUiModel {
        val recording = pvrRepository.getScheduledRecordingAt(position)
        return if (isShakeAnimationStarted){
            PVRUiModel.ShowDeleteRecordingAlert(position,recording)
        }else{
            PVRUiModel.Idle
        }
    }

    /**
     * Episodes have no delete mode and go straight to the resume check.
     */
    fun handleClickOfEpisode(recordingPosition: Int, episodePosition: Int) : PVRUiModel{
        val episode = pvrRepository.getEpisodeAt(recordingPosition,episodePosition)
        return checkForSeekPositionInfo(episode.id,episode.title,episode.source)
    }

    /**
     * Remembers recordingId for updatePVRSeekInfo. With no saved position, playback starts at 0;
     * otherwise the stored string is parsed to a Long and the user is offered a resume.
     */
    private fun checkForSeekPositionInfo(recordingId: String,title:String,videoUrl:String) : PVRUiModel{
        currentlyPlayingRecordingId = recordingId
        val seekPositionInfo = pvrRepository.checkForPVRSeekInfo(recordingId)
        return if (seekPositionInfo == null){
            PVRUiModel.LaunchPlayerScreen(0,title,videoUrl)
        }else{
            PVRUiModel.ShowResumePlaybackAlert(recordingId,seekPositionInfo.toLong(),title,videoUrl)
        }
    }

    /**
     * Unlike updatePVRSeekInfo, this takes the id explicitly, matching the recordingId carried by
     * ShowResumePlaybackAlert.
     */
    fun removePVRSeekInfo(recordingId: String){
        pvrRepository.removePVRSeekInfo(recordingId)
    }

    /**
     * Stored as a string under the last id chosen by checkForSeekPositionInfo, which parses it
     * back with toLong.
     */
    fun updatePVRSeekInfo(seekPosition: Long) {
        pvrRepository.updatePVRSeekInfo(currentlyPlayingRecordingId,seekPosition.toString())
    }


}
