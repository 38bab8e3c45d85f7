/*
 * Tests the recordings screen and recording playback, reached from the guide's drawer and driven
 * with remote keys. Each test first puts recordings and schedules straight into backend state with
 * recordNow or record, then opens the screen. The checks cover the header, with its date and the
 * used and allowed hours, and focus moving across My Recordings, the scheduled grid and series
 * episodes. They also cover deletes on the service, their effect on the guide, and the result code
 * given back to the guide. The player helpers read the VideoPlayerFragment's seek position to
 * check skips, resume and stopping at the end.
 */
package com.norrenex.atoptv

import android.app.Activity
import android.content.DialogInterface
import android.view.KeyEvent
import android.view.View
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norrenex.atoptv.ui.epg.EPGActivity
import com.norrenex.atoptv.ui.playback.PlayBackActivity
import com.norrenex.atoptv.ui.playback.VideoPlayerFragment
import com.norrenex.atoptv.ui.pvr.PVRActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** The recordings screen (job 10) and recording playback (job 11), from the guide's drawer. */
class RecordingsTest : AppTest() {

    /**
     * Gives the parent's resource name when the parent has an id (View.NO_ID is -1), otherwise the
     * focused view's own. A row inside rvRecordings gives rvRecordings.
     */
    private fun focusedIn(): String = app.current.resources.getResourceEntryName(
        (focused().parent as View).id.takeIf { it > 0 } ?: focused().id)

    /**
     * Expects a weekday word, a three-letter month, a day, a four-digit year and a 12-hour time.
     */
    private fun dateShown() = Regex("\\w+ \\w{3} \\d{1,2}, \\d{4} \\d{2}:\\d{2} [AP]M").matches((view(R.id.tvDateTimeInPVR) as TextView).text)

    /**
     * The failure message lists every text on screen.
     */
    private fun assertShown(vararg texts: String) = assertTrue(app.texts().toString(), app.texts().containsAll(texts.toList()))

    private fun openRecordings() {
        app.launchApp()
        app.until { app.current is EPGActivity }
        app.settle()
        // Back in the guide opens the drawer.
        press(KeyEvent.KEYCODE_BACK)
        // The drawer's third entry.
        app.current.findViewById<ListView>(R.id.lvNavigationMenu)!!.getChildAt(2).findViewById<View>(R.id.navigationmenuitem)!!.performClick()
        // The scheduled section title shows once the screen has its data.
        app.until { app.current is PVRActivity && "Scheduled Recordings" in app.texts() }
        app.settle()
    }

    /** The guide's cell of what is on now on the channel in the given row. */
    private fun liveCell(row: Int): View =
        app.current.findViewById<RecyclerView>(R.id.rvEpgGuide)!!.findViewWithTag<RecyclerView>(row).getChildAt(0)

    /** A finished programme (on channel 102, "Open Sky") of the given minutes. */
    private fun finishedProgramme(minutes: Int? = null) = signedInAccount("basic").also { account ->
        backend.state().recordNow(account, 102, null, "program")
        // Marking it stopped turns the live recording into a finished one.
        account.recordings[0].stopped = true
        // Overrides the length. One minute gives a 60000 ms player duration.
        if (minutes != null) account.recordings[0].minutes = minutes
    }

    @Test
    fun recordingsShowFocusOpenSeriesDeleteAndReportBack() {
        val account = signedInAccount("basic", "plus")
        val state = backend.state()
        // Now in whole minutes.
        val now = System.currentTimeMillis() / 60000
        assertTrue(state.recordNow(account, 102, null, "program"))
        account.recordings[0].stopped = true
        assertTrue(state.recordNow(account, 107, null, "series"))   // records the live episode, schedules the rest
        account.recordings[1].episodes[0].minutes += 90              // still recording while the test runs
        // now - now % 90 + 180 rounds down to a multiple of 90 and adds 180. For example, 1000
        // gives 102-1170, a future airing id, so this schedules a recording.
        assertTrue(state.recordNow(account, 102, "102-" + (now - now % 90 + 180), "program"))
        val programme = account.recordings[0]
        openRecordings()
        val pvr = app.current
        assertTrue(dateShown())
        // The used total shown depends on the first recording: 30 minutes give 1 hour(s), anything
        // else gives 1:30. Ten hours are allowed.
        assertTrue(app.texts().toString(), "${if (programme.minutes == 30) "1 hour(s)" else "1:30 hour(s)"} / 10 hour(s) recorded" in app.texts())
        // Focus starts on the My Recordings label.
        assertTrue(view(R.id.tvMyRecording).isFocused)

        press(KeyEvent.KEYCODE_DPAD_RIGHT)
        assertEquals("rvRecordings", focusedIn())
        assertTrue(app.texts().containsAll(listOf(programme.programme.title, "Open Sky",
            if (programme.minutes == 30) "30 min(s)" else "1 hour(s)")))
        assertTrue(app.texts().any { it.startsWith("Recorded on\n") })
        // The second item is the series, marked as recording now by an animated image.
        press(KeyEvent.KEYCODE_DPAD_RIGHT)
        assertShown("Series", "Recording now")
        assertTrue(view(R.id.ivPvrRecordImage).isShown && view(R.id.ivPvrRecordImage).animation != null)
        // Centre opens the series' episodes, which number one here. Centre again plays that
        // episode.
        press(KeyEvent.KEYCODE_DPAD_CENTER)
        assertEquals("rvEpisode", focusedIn())
        assertEquals(1, (view(R.id.rvEpisode) as RecyclerView).adapter!!.itemCount)
        press(KeyEvent.KEYCODE_DPAD_CENTER)
        assertTrue(app.current is PlayBackActivity)
        // Playback fetches the episode's HLS playlist by its id.
        assertTrue(backend.requestLines().contains("GET /hls/rec/${account.recordings[1].episodes[0].id}/index.m3u8"))
        leavePlayer()

        press(KeyEvent.KEYCODE_BACK)
        assertTrue(view(R.id.tvMyRecording).isFocused)
        // Down to the scheduled label, then right into its grid, where every scheduled title
        // shows.
        press(KeyEvent.KEYCODE_DPAD_DOWN)
        press(KeyEvent.KEYCODE_DPAD_RIGHT)
        assertEquals("rvScheduledRecordings", focusedIn())
        assertShown(*account.scheduled.map { it.programme.title }.toTypedArray())

        // Back to the first recording; a long press, then a click asks to delete it.
        press(KeyEvent.KEYCODE_DPAD_LEFT)
        press(KeyEvent.KEYCODE_DPAD_UP)
        press(KeyEvent.KEYCODE_DPAD_RIGHT)
        press(KeyEvent.KEYCODE_DPAD_CENTER, hold = true)
        press(KeyEvent.KEYCODE_DPAD_CENTER)
        assertTrue("Are you sure you want to delete this recording?" in app.texts())
        app.clickDialogButton(DialogInterface.BUTTON_POSITIVE)
        // Only the series is left, and the used total falls to 30 min(s).
        assertEquals(listOf("series"), account.recordings.map { it.type })
        assertEquals(1, (view(R.id.rvRecordings) as RecyclerView).adapter!!.itemCount)
        assertTrue("30 min(s) / 10 hour(s) recorded" in app.texts())

        press(KeyEvent.KEYCODE_BACK)
        press(KeyEvent.KEYCODE_BACK)
        // After a delete that succeeded, the screen finishes with RESULT_OK. In
        // emptySectionAndRefusedDelete the delete fails, and it is RESULT_CANCELED.
        assertEquals(Activity.RESULT_OK, shadowOf(pvr).resultCode)
        assertTrue(app.current is EPGActivity)
    }

    @Test
    fun emptySectionAndRefusedDelete() {
        val account = finishedProgramme()
        openRecordings()
        val pvr = app.current
        (view(R.id.tvDateTimeInPVR) as TextView).text = ""
        passMinutes(1)   // the date is set again every minute
        assertTrue(dateShown())
        press(KeyEvent.KEYCODE_DPAD_DOWN)
        // The scheduled section is empty, so focusing it shows tvNoData in place of the grid.
        assertTrue(view(R.id.tvNoData).isShown && !view(R.id.rvScheduledRecordings).isShown)
        press(KeyEvent.KEYCODE_DPAD_UP)
        assertFalse(view(R.id.tvNoData).isShown)
        press(KeyEvent.KEYCODE_DPAD_RIGHT)
        account.recordings.clear()   // gone on the service meanwhile
        press(KeyEvent.KEYCODE_DPAD_CENTER, hold = true)
        press(KeyEvent.KEYCODE_DPAD_CENTER)
        app.clickDialogButton(DialogInterface.BUTTON_POSITIVE)
        // The service refuses the delete, so an error dialog appears and the list keeps its item.
        assertTrue("Unable to delete the recording. Please try again." in app.texts())
        assertEquals(1, (view(R.id.rvRecordings) as RecyclerView).adapter!!.itemCount)
        // Closes the error dialog.
        app.clickDialogButton(DialogInterface.BUTTON_POSITIVE)
        press(KeyEvent.KEYCODE_BACK)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(pvr).resultCode)
    }

    @Test
    fun deletingInAScrolledGridFocusesTheOneThatFollowed() {
        val account = signedInAccount("basic")
        // fifteen coming programmes of channel 103, five rows of the scheduled grid
        val channel = backend.state().data.channels.first { it.id == 103 }
        val now = System.currentTimeMillis() / 60000
        // The schedule repeats every sumOf minutes. start is the cycle start at or before now;
        // with a cycle of 120 and now 1000 it is 960.
        var start = now - now % channel.schedule.sumOf { it.minutes }
        while (account.scheduled.size < 15) channel.schedule.forEach {
            // Walks the airings cycle by cycle, scheduling only those that start after now, until
            // there are 15.
            if (start > now && account.scheduled.size < 15) backend.state().record(account, 103, "103-$start", "program")
            start += it.minutes
        }
        openRecordings()
        press(KeyEvent.KEYCODE_DPAD_DOWN)
        press(KeyEvent.KEYCODE_DPAD_RIGHT)
        // Five downs scroll the grid so its first visible child is no longer position 0.
        repeat(5) { press(KeyEvent.KEYCODE_DPAD_DOWN) }
        val grid = view(R.id.rvScheduledRecordings) as RecyclerView
        assertTrue(grid.getChildAdapterPosition(grid.getChildAt(0)) > 0)
        val position = grid.getChildAdapterPosition(focused())
        // The id after the focused one. After the delete it must take the same position and hold
        // focus there.
        val following = account.scheduled[position + 1].id
        press(KeyEvent.KEYCODE_DPAD_CENTER, hold = true)
        press(KeyEvent.KEYCODE_DPAD_CENTER)
        app.clickDialogButton(DialogInterface.BUTTON_POSITIVE)
        assertEquals(14, grid.adapter!!.itemCount)
        assertEquals(following, account.scheduled[position].id)
        assertEquals(grid, focused().parent)
        assertEquals(position, grid.getChildAdapterPosition(focused()))
    }

    @Test
    fun deletionReachesTheGuide() {
        val account = signedInAccount("basic")
        // What is on now in two of the guide's rows (channels 101-104) is being recorded; not
        // airings about to end, which would leave the guide while the test runs.
        val now = System.currentTimeMillis() / 60000
        val rows = (0..3).filter { row ->
            val channel = backend.state().data.channels.first { it.id == 101 + row }
            // Rounds now down to its schedule cycle, then adds airing lengths until one ends after
            // now; that airing is on now.
            var end = now - now % channel.schedule.sumOf { it.minutes }
            val live = channel.schedule.first { end += it.minutes; end > now }
            // A row is kept only if its live airing can be recorded and has at least 2 minutes
            // left.
            live.recordable && end - now >= 2
        }.take(2)
        // Row index r is channel 101 + r, the same index liveCell finds by tag.
        rows.forEach { assertTrue(backend.state().recordNow(account, 101 + it, null, "program")) }
        openRecordings()
        press(KeyEvent.KEYCODE_DPAD_RIGHT)
        // Right twice reaches the second recording, rows[1], which is then deleted.
        press(KeyEvent.KEYCODE_DPAD_RIGHT)
        press(KeyEvent.KEYCODE_DPAD_CENTER, hold = true)
        press(KeyEvent.KEYCODE_DPAD_CENTER)
        app.clickDialogButton(DialogInterface.BUTTON_POSITIVE)
        assertEquals(listOf(101 + rows[0]), account.recordings.map { it.channel.id })
        press(KeyEvent.KEYCODE_BACK)
        press(KeyEvent.KEYCODE_BACK)
        assertTrue(app.current is EPGActivity)
        // The deleted one is offered for recording again; the other one can still be stopped.
        liveCell(rows[1]).performLongClick()
        app.settle()
        assertShown("Record Program")
        app.dialog()!!.dismiss()
        liveCell(rows[0]).performLongClick()
        app.settle()
        assertShown("Stop Program Recording")
    }

    /**
     * The player fragment sits in the PlayBackActivity's frame.
     */
    private val player get() = (app.current as PlayBackActivity).supportFragmentManager.findFragmentById(R.id.frame) as VideoPlayerFragment

    /** Plays the focused recording's player for about the given seconds. */
    private fun play(seconds: Int) = repeat(seconds * 4) { idle(250); Thread.sleep(20) }

    /** Shows the leanback controls and selects the action n steps right of play/pause; gives the position before. */
    private fun action(stepsRight: Int): Long {
        press(KeyEvent.KEYCODE_DPAD_UP)
        press(KeyEvent.KEYCODE_DPAD_UP)
        repeat(stepsRight) { press(KeyEvent.KEYCODE_DPAD_RIGHT) }
        // The position is read before centre selects the action.
        return player.currentSeekPosition.also { press(KeyEvent.KEYCODE_DPAD_CENTER) }
    }

    /** Back (the first one may only hide the leanback controls). */
    private fun leavePlayer() {
        press(KeyEvent.KEYCODE_BACK)
        // A second Back is pressed only if the first one left the player open.
        if (app.current is PlayBackActivity) press(KeyEvent.KEYCODE_BACK)
    }

    @Test
    fun playbackPlaysSkipsAndReturnsPositionForResume() {
        val account = finishedProgramme()
        val id = account.recordings[0].id
        assertTrue(backend.state().recordNow(account, 103, null, "program"))
        // A second finished recording, on channel 103.
        account.recordings[1].stopped = true
        openRecordings()
        press(KeyEvent.KEYCODE_DPAD_RIGHT)
        press(KeyEvent.KEYCODE_DPAD_CENTER)
        assertTrue(app.current is PlayBackActivity)
        assertTrue(account.recordings[0].programme.title in app.texts())
        play(4)
        assertTrue(backend.requestLines().containsAll(listOf("GET /hls/rec/$id/index.m3u8", "GET /hls/rec/$id/0.ts")))
        val before = action(2)   // fast-forward
        val after = player.currentSeekPosition
        // Fast-forward moves the position 25 to 26 seconds.
        assertTrue("$before -> $after", after >= before + 25000 && after < before + 26000)
        leavePlayer()
        assertTrue(app.current is PVRActivity)
        // the second recording's position is kept beside the first one's
        press(KeyEvent.KEYCODE_DPAD_RIGHT)
        press(KeyEvent.KEYCODE_DPAD_CENTER)
        play(2)
        leavePlayer()
        // Left returns to the first recording, which has a saved position, so a click asks whether
        // to resume.
        press(KeyEvent.KEYCODE_DPAD_LEFT)

        press(KeyEvent.KEYCODE_DPAD_CENTER)
        assertTrue(app.texts().containsAll(listOf("Resume where you left off?", "Resume", "Play from Beginning", "Cancel")))
        // Resume continues from at least where fast-forward left off.
        app.clickDialogButton(DialogInterface.BUTTON_POSITIVE)
        assertTrue(app.current is PlayBackActivity)
        play(1)
        assertTrue(player.currentSeekPosition >= after)
        leavePlayer()
        press(KeyEvent.KEYCODE_DPAD_CENTER)
        app.clickDialogButton(DialogInterface.BUTTON_NEGATIVE)   // play from the beginning
        // Playing from the beginning starts within the first second.
        assertTrue(player.currentSeekPosition < 1000)
    }

    @Test
    fun skipsStopAtStartAndEnd() {
        // A one-minute recording, so the duration is 60000 ms.
        finishedProgramme(minutes = 1)
        openRecordings()
        press(KeyEvent.KEYCODE_DPAD_RIGHT)
        press(KeyEvent.KEYCODE_DPAD_CENTER)
        play(4)
        val before = action(1)   // rewind from a few seconds
        // Rewinding from about four seconds stops at the start.
        assertTrue(player.currentSeekPosition in 0L..1500L)
        // Three skips of about 25 seconds from near zero pass 60 seconds, so the position stops at
        // the end.
        repeat(3) { action(2) }
        assertEquals(60000L, player.duration)
        assertTrue(player.currentSeekPosition in 60000L..60500L)   // at the end (the player stops just past it)
        leavePlayer()
        // Ended: nothing saved, so the next click plays from the start without asking.
        press(KeyEvent.KEYCODE_DPAD_CENTER)
        // Playback opens directly, with no resume dialog.
        assertTrue(app.current is PlayBackActivity)
    }
}
