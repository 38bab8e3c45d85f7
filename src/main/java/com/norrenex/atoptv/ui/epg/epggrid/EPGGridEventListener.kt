/*
 * Host callbacks for clicks, focus gains and long presses on airing cells.
 */
package com.norrenex.atoptv.ui.epg.epggrid

interface EPGGridEventListener {

  fun onItemClick(channelPosition: Int)
  fun onFocusChange(channelPosition: Int, airingPosition: Int)
  fun onItemLongClick(channelPosition: Int,airingPosition: Int)
}
