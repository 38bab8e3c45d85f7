/*
 * Events PVRViewModel returns for the screen to render, from binding a list and deletion results
 * to launching playback or asking to resume. ShowDeleteRecordingAlert carries the item itself so
 * it can be passed back into deleteRecording, and UpdatePvrData gives the removed position and the
 * list's new size.
 */
package com.norrenex.atoptv.ui.pvr

sealed class PVRUiModel{
    object Idle : PVRUiModel()
    class bindMyRecordings(val mListCount : Int) : PVRUiModel()
    class bindMyScheduledRecordings(val mListCount: Int) : PVRUiModel()
    object NoRecordingsFound : PVRUiModel()
    class ShowDeleteRecordingAlert<T>(val position: Int,val data : T) : PVRUiModel()
    class UpdatePvrData(val position: Int, val mListCount: Int,val dataType : PVRDataType) : PVRUiModel()
    object DeleteRecordingFailure : PVRUiModel()
    class BindEpisodes(val recordingPosition: Int,val episodeCount: Int) : PVRUiModel()
    class LaunchPlayerScreen(val seekPosition: Long,val title:String,val videoUrl:String) : PVRUiModel()
    class ShowResumePlaybackAlert(val recordingId: String,val seekPosition: Long,val title:String,val videoUrl:String) : PVRUiModel()
}
