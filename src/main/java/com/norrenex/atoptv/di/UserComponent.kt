/*
 * Child graph under UserScope, created through AppComponent.plusUserComponent. It injects EPG and
 * PVR screens and their view holders. Beyond the parent's bindings, these receive the user-scoped
 * PVRRepository and PVRGridViewModel from UserModule. Everything injected through one component
 * instance shares the same repository and view model.
 */
package com.norrenex.atoptv.di

import com.norrenex.atoptv.ui.epg.EPGActivity
import com.norrenex.atoptv.ui.epg.epggrid.AiringViewHolder
import com.norrenex.atoptv.ui.epg.epggrid.ChannelViewHolder
import com.norrenex.atoptv.ui.pvr.PVRActivity
import com.norrenex.atoptv.ui.pvr.pvrgrid.EpisodeAdapter
import com.norrenex.atoptv.ui.pvr.pvrgrid.RecordingAdapter
import com.norrenex.atoptv.ui.pvr.pvrgrid.ScheduledRecordingAdapter
import dagger.Subcomponent

@UserScope
@Subcomponent(modules = [UserModule::class])
interface UserComponent {
    fun inject(epgActivity: EPGActivity)

    fun inject(channelViewHolder: ChannelViewHolder)

    fun inject(airingViewHolder: AiringViewHolder)

    fun inject(pvrActivity: PVRActivity)

    fun inject(recordingViewHolder: RecordingAdapter.RecordingViewHolder)

    fun inject(scheduledRecordingViewHolder: ScheduledRecordingAdapter.ScheduledRecordingViewHolder)

    fun inject(episodeHolder: EpisodeAdapter.EpisodeHolder)
}
