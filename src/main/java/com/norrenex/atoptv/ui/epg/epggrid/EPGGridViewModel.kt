/*
 * Supplies channel and airing data from EPGRepository to the guide's view holders, and removes
 * ended airings from a channel before returning it.
 */
package com.norrenex.atoptv.ui.epg.epggrid

import com.norrenex.atoptv.data.EPGRepository
import com.norrenex.atoptv.models.Airing
import com.norrenex.atoptv.models.Channel

import java.util.Date

import javax.inject.Inject

class EPGGridViewModel @Inject
constructor(private val epgRepository: EPGRepository) {

  fun getChannelForBinding(channelPosition: Int): Channel {
    val channelForPosition = epgRepository.getChannelForPosition(channelPosition)
    removeOldAiringsData(channelForPosition.airings)
    return channelForPosition
  }

  // Walks from the front and removes ended airings until it reaches the first one still running or
  // upcoming. Airings with a preset time or no end time are skipped. Example: ended, ended,
  // running, ended removes only the first two.
  private fun removeOldAiringsData(airings: MutableList<Airing>) {
    val iterator = airings.iterator()
    while (iterator.hasNext()) {
      val airing = iterator.next()
      if (airing.time != null) {
        continue
      }
      if (airing.endTime == null) {
        continue
      }
      if (Date().time > airing.endTime!!.time) {
        iterator.remove()
      } else {
        return
      }
    }
  }

  fun getAiringForBinding(airingPosition: Int, channelPosition: Int): Airing {
    return epgRepository.getAiringAndChannel(channelPosition, airingPosition).second
  }

  fun addAiringToRecordingInitiatedList(airing: Airing) {
    epgRepository.addRecordingInitiatedAiring(airing)
  }
}
