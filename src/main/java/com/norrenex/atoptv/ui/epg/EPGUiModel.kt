/*
 * Lists what the EPG screen should do next, as results the view model's handlers return and the
 * screen acts on. The objects carry no data. The classes carry the row or airing positions, the
 * rating or the message the screen needs for that step.
 */
package com.norrenex.atoptv.ui.epg

import com.norrenex.atoptv.models.Airing
import com.norrenex.atoptv.models.Channel

sealed class EPGUiModel {
    object Idle : EPGUiModel()
    object OpenNavigationDrawer : EPGUiModel()
    class ShowPinVerificationDialog(val rating: String) : EPGUiModel()
    object UpdateFocus : EPGUiModel()
    object AnimatePlayerToNormalSize : EPGUiModel()
    object AnimatePlayerToFullScreen : EPGUiModel()
    object ShowExitAlert : EPGUiModel()
    object ShowOrHideExitFragment : EPGUiModel()

    class ResetPreviousFocusedChannelRow(val previousFocusedChannelRow: Int) : EPGUiModel()

    class ShowErrorAlert(val error: String) : EPGUiModel()

    /**
     * Carries the positions with the channel and airing pair, so that after a recording call the
     * resulting UpdateAiringInEPG can point at the same cell.
     */
    class ShowCreateRecordingDialog(
        val airingInfo: Pair<Channel, Airing>,
        val channelPosition: Int,
        val airingPosition: Int
    ) : EPGUiModel()

    class ShowStopRecordingDialog(
        val airingInfo: Pair<Channel, Airing>,
        val channelPosition: Int,
        val airingPosition: Int
    ) : EPGUiModel()

    class UpdateAiringInEPG(val channelPosition: Int, val airingPosition: Int) : EPGUiModel()
}
