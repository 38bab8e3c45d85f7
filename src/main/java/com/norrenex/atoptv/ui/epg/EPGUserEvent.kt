/*
 * Input events the EPG screen passes to the view model's handleEPGEvent, which maps each to an
 * EPGUiModel.
 */
package com.norrenex.atoptv.ui.epg

sealed class EPGUserEvent {
    object Resume : EPGUserEvent()
    object WeatherAlertDismissed : EPGUserEvent()
    class BackPress(val isNavigationDrawerOpen: Boolean, val isPlayerInFullScreen: Boolean) : EPGUserEvent()
    object PlayerFullScreenLeftPress : EPGUserEvent()
    object PlayerFullScreenRightPress : EPGUserEvent()
}
