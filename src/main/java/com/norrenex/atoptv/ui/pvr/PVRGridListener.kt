/*
 * Callbacks from the PVR grids for focus, clicks with an episode position, and long clicks.
 */
package com.norrenex.atoptv.ui.pvr

interface PVRGridListener {
    fun onFocusChange(hasFocus : Boolean,position : Int,dataType: PVRDataType)
    fun onItemClick(position : Int,episodePosition : Int,dataType: PVRDataType)
    fun onItemLongClick()
}
