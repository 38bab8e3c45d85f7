/*
 * Drives the guide screen as a remote user would. It covers wrapping rows, the info panel for a
 * focused cell, and tuning on a first click with full screen on a second. It also covers
 * full-screen keys, number entry, minute and hourly refreshes, the idle timeout and the drawer.
 * Tuning is seen through streams(), which reads channel ids from the backend's request log in
 * order. In this data a channel's stream id is its number plus 99, so 2 gives 101 and 13 gives
 * 112. The static EPGActivity fields that the assertions read are reset before each test by
 * GuideDriver.
 */
package com.norrenex.atoptv

import android.content.DialogInterface
import android.view.KeyEvent
import androidx.recyclerview.widget.RecyclerView
import com.norrenex.atoptv.ui.epg.EPGActivity
import com.norrenex.atoptv.ui.pvr.PVRActivity
import com.norrenex.atoptv.ui.settings.SettingsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast
import java.text.SimpleDateFormat
import java.util.Date

class GuideTest : GuideDriver() {

    @Test
    fun guideShowsChannelRowsTunesEnlargesAndBacksOut() {
        openGuideAs("plus", "late")
        // The first rows on screen are the first channels in order, starting at number 2.
        assertEquals(listOf("2", "3", "4", "5", "6"), rows().map { no(it) }.take(5))
        // Opening the guide tunes the preview only to the first channel.
        assertEquals(listOf("101"), streams())
        val titles = setOf("Morning Desk", "Breaking Bulletin", "City Beat")
        assertTrue(cells("2").all { title(it) in titles && it.findViewById<android.widget.TextView>(R.id.tvAiringTime)!!.text.matches(Regex("\\d\\d:\\d\\d [AP]M")) })

        // 12 channels: the rows go on past the ends, the last channel above the first
        scrollTo(-1)
        // With one row before the first at the top, the wrap makes the last channel, 13, lead.
        assertEquals("13", no(rows()[0]))
        val cell = cells("13")[0]
        cell.requestFocus()
        app.settle()
        assertEquals("13 Laugh Track", text(R.id.tvChannelNameAndNo))
        assertEquals(title(cell), text(R.id.tvProgramName))
        assertTrue(text(R.id.tvProgramTime).endsWith("remaining"))
        assertTrue(text(R.id.tvProgramDescription).isNotEmpty())
        cells("13")[1].requestFocus()
        app.settle()
        // An airing later today or tomorrow is shown relative to now.
        assertTrue(text(R.id.tvProgramTime).matches(Regex("(Today|Tomorrow) at \\d\\d:\\d\\d [AP]M")))
        // an airing two days ahead shows its date
        val later = channelData()[11].airings[1].apply { startTime = Date(System.currentTimeMillis() + 2 * 86400000L); endTime = Date(startTime!!.time + 1800000) }
        // Focusing away and back makes the panel redraw for the changed airing.
        cell.requestFocus()
        cells("13")[1].requestFocus()
        app.settle()
        assertEquals(SimpleDateFormat("dd MMM 'at' hh:mm a").format(later.startTime), text(R.id.tvProgramTime))
        // The focused channel's logo is fetched from the backend.
        app.until { backend.requestLines().contains("GET /images/ch112.png") }

        // The first click tunes stream 112 and keeps the grid. The second click on the tuned cell
        // goes full screen after a second.
        cell.performClick()
        app.settle()
        assertEquals("112", streams().last())
        assertFalse(fullScreen())
        cell.performClick()
        idle(1)
        assertTrue(fullScreen())
        assertTrue(shown(R.id.clVideoDescriptionParent))
        assertEquals("Laugh Track", text(R.id.tvChannelNameInFullScreen))
        // The full-screen info panel hides within ten seconds.
        idle(10)
        assertFalse(shown(R.id.clVideoDescriptionParent))

        // Back first leaves full screen, then opens the drawer, then asks to exit. The negative
        // answer closes the drawer as well as the dialog.
        key(KeyEvent.KEYCODE_BACK)
        idle(1)
        assertFalse(fullScreen())
        key(KeyEvent.KEYCODE_BACK)
        assertTrue(EPGActivity.isDrawerOpen)
        key(KeyEvent.KEYCODE_BACK)
        app.clickDialogButton(DialogInterface.BUTTON_NEGATIVE)
        assertFalse(EPGActivity.isDrawerOpen)
        // Two more Backs open the drawer and then the exit alert again, and the positive answer
        // quits.
        key(KeyEvent.KEYCODE_BACK)
        key(KeyEvent.KEYCODE_BACK)
        expectExit { app.clickDialogButton(DialogInterface.BUTTON_POSITIVE) }
    }

    @Test
    fun fullScreenKeysStepWrapToggleAndNumbersTune() {
        openGuideAs("plus", "late")
        cells("2")[0].performClick()
        idle(1)
        assertTrue(fullScreen())

        key(KeyEvent.KEYCODE_DPAD_LEFT)
        key(KeyEvent.KEYCODE_DPAD_RIGHT)
        key(KeyEvent.KEYCODE_DPAD_RIGHT)
        // Left from channel 2 wraps to 13 (112). Right returns to 101, and right again moves to
        // channel 3 (102).
        assertEquals(listOf("101", "112", "101", "102"), streams())
        assertEquals("3", text(R.id.tvChannelNumberInFullScreen))
        // Centre toggles the info panel off and then on again.
        key(KeyEvent.KEYCODE_DPAD_CENTER)
        assertFalse(shown(R.id.clVideoDescriptionParent))
        key(KeyEvent.KEYCODE_DPAD_CENTER)
        assertTrue(shown(R.id.clVideoDescriptionParent))

        key(KeyEvent.KEYCODE_1)
        key(KeyEvent.KEYCODE_1)
        // Two presses of 1 show -11 in the tune field. Three seconds later channel 11 (stream 110)
        // plays, still in full screen.
        assertEquals("-11", text(R.id.tvChannelTuneNumber))
        idle(3)
        assertEquals("110", streams().last())
        assertTrue(fullScreen())
        // The last-channel key returns to the channel watched before, 102.
        key(KeyEvent.KEYCODE_LAST_CHANNEL)
        assertEquals("102", streams().last())

        key(KeyEvent.KEYCODE_BACK)
        idle(1)
        // In the grid a number moves focus to that row instead of tuning, so the stream stays 102.
        key(KeyEvent.KEYCODE_4)
        idle(4)
        assertEquals("4", focusedRow())
        assertEquals("102", streams().last())
        // 50 is not a channel number, so only the invalid-number toast appears.
        key(KeyEvent.KEYCODE_5)
        key(KeyEvent.KEYCODE_0)
        idle(3)
        assertEquals(guide.getString(R.string.msg_invalid_channel_number), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun endedAiringsLeaveEachMinuteChannelsRefreshHourlyAndIdlePlayerGoesFullScreen() {
        val account = openGuideAs("plus")
        // a channel whose airings have all ended and left: its row takes focus, and the minute
        // checks pass over it
        channelData()[0].airings.clear()
        // The adapter is told the data changed so that row 2 redraws from the emptied list.
        view<RecyclerView>(R.id.rvEpgGuide).adapter!!.notifyDataSetChanged()
        app.settle()
        cells("3")[0].requestFocus()
        row("2").requestFocus()
        app.settle()
        val airings = channelData()[1].airings
        val ended = airings[0]
        assertEquals(ended.title, title(cells("3")[0]))
        // The current airing of channel 3 ended a second ago. The minute check must drop it so the
        // next airing leads the row.
        ended.endTime = Date(System.currentTimeMillis() - 1000)
        airings[1].recordingInitiated = null   // the next one can't be recorded
        passMinutes(1)
        assertNotEquals(ended, airings[0])
        // The airing that moved up must not be marked as recording.
        assertNotEquals("yes", airings[0].currentlyRecording)
        assertEquals(airings[0].title, title(cells("3")[0]))

        // Channel 9 belongs to the late package, which the account lacks at first.
        assertFalse(rows().any { no(it) == "9" })
        // The package is added only on the backend. It shows up after the hourly refresh, which
        // the 59 minutes here plus the earlier 1 complete.
        account.packages.add("late")
        passMinutes(59)
        // The hourly refresh waits behind the minute checks on the backend.
        app.until { channelData().size == 12 }
        app.settle()
        scrollTo(7)
        // Channel 2 plus seven rows brings channel 9 to the top.
        assertEquals("9", no(rows()[0]))

        key(KeyEvent.KEYCODE_DPAD_DOWN)
        // After the last key, 179 seconds leave the grid, and 2 more switch the player to full
        // screen.
        idle(179)
        assertFalse(fullScreen())
        idle(2)
        assertTrue(fullScreen())
    }

    @Test
    fun drawerOpensGuideSettingsAndRecordings() {
        openGuideAs("basic")
        key(KeyEvent.KEYCODE_BACK)
        // Picking Guide closes the drawer and puts focus on the first row.
        menu("Guide")
        idle(1)
        assertFalse(EPGActivity.isDrawerOpen)
        assertEquals("2", focusedRow())

        key(KeyEvent.KEYCODE_BACK)
        // Settings and Recordings each open their own activity. Finishing Settings returns to the
        // guide.
        menu("Settings")
        assertTrue(app.current is SettingsActivity)
        app.current.finish()
        app.settle()
        key(KeyEvent.KEYCODE_BACK)
        menu("Recordings")
        assertTrue(app.current is PVRActivity)
    }
}
