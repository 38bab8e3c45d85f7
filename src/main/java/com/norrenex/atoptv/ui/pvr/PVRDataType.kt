/*
 * Tells grid callbacks which list an event came from: recordings, scheduled recordings or
 * episodes.
 */
package com.norrenex.atoptv.ui.pvr

enum class PVRDataType {
    RECORDING,
    SCHEDULED_RECORDING,
    EPISODE
}
