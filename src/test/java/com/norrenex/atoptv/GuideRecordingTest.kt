/*
 * Tests recording from the guide by long-pressing airing cells. The dialog that opens, read
 * through buttons(), shows by its button texts whether the airing can be recorded as a programme
 * or a series, or stopped. Each choice is checked against the backend account's recordings,
 * schedules and recorded minutes. The test also checks the app's own tally in
 * Constant.recordedPVRDuration. An unrecordable airing and a spent quota give a toast and no
 * dialog.
 */
package com.norrenex.atoptv

import android.content.DialogInterface
import android.view.KeyEvent
import android.view.View.MeasureSpec
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norrenex.atoptv.app.Constant
import com.norrenex.atoptv.ui.epg.EPGActivity
import com.norrenex.atoptv.ui.pvr.PVRActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

class GuideRecordingTest : GuideDriver() {

    @Test
    fun longPressRecordsTheLiveProgramWhichTheRecordingsScreenListsThenStopsIt() {
        val account = openGuideAs("plus")
        scrollTo(5)
        // The first visible cell of row 7 is the programme on now.
        val live = cells("7")[0]
        val title = title(live)
        live.performLongClick()
        app.settle()
        // buttons() lists only the visible buttons, in positive, negative, neutral order, so two
        // entries mean there is no series choice for this airing.
        assertEquals(listOf("Record Program", "Cancel"), buttons())
        (app.dialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // the row is scrolled off screen before the service answers
        val grid = view<RecyclerView>(R.id.rvEpgGuide)
        (grid.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(EPGActivity.recyclerViewPosition + 10, 0)
        // Measuring and laying out by hand applies the scroll without running queued work. Row 7
        // is therefore already off screen when the answer arrives during app.until.
        grid.measure(MeasureSpec.makeMeasureSpec(grid.width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(grid.height, MeasureSpec.EXACTLY))
        grid.layout(grid.left, grid.top, grid.right, grid.bottom)
        app.until { account.recordings.isNotEmpty() }
        app.settle()
        assertFalse(rows().any { no(it) == "7" })
        // Handling the answer for a row that is no longer shown must not log a
        // NullPointerException under the Crashlytics tag.
        assertTrue(ShadowLog.getLogsForTag("Crashlytics").none { it.throwable is NullPointerException })
        val recording = account.recordings.single()
        assertEquals(title, recording.programme.title)
        assertTrue(account.recordedMinutes > 0)
        // The app's tally must equal the backend's minutes. The check runs again after the stop.
        assertEquals(account.recordedMinutes, Constant.recordedPVRDuration)

        key(KeyEvent.KEYCODE_BACK)
        menu("Recordings")
        assertTrue(app.current is PVRActivity)
        app.until { app.texts().contains(title) }
        app.current.finish()
        app.settle()
        scrollTo(5)
        cells("7")[0].performLongClick()
        app.settle()
        assertEquals(listOf("Stop Program Recording", "Cancel"), buttons())
        app.clickDialogButton(DialogInterface.BUTTON_POSITIVE)
        // Either a stopped flag on the recording or its removal counts as a stop.
        assertTrue(recording.stopped || account.recordings.isEmpty())
        assertEquals(account.recordedMinutes, Constant.recordedPVRDuration)
    }

    @Test
    fun longPressRefusesUnrecordableAiringsRecordsSeriesAndStopsAtTheQuota() {
        // A 60-minute quota, so that the later live recording goes over it.
        val account = signedInAccount("plus").apply { allowedRecordingMinutes = 60 }
        app.launchApp()
        openGuide()
        cell("2", "Breaking Bulletin").performLongClick()
        app.settle()
        assertNull(app.dialog())
        // Breaking Bulletin on channel 2 can't be recorded, so there is only a toast.
        assertEquals(guide.getString(R.string.msg_recording_not_available), ShadowToast.getTextOfLatestToast())

        scrollTo(5)
        cells("8")[1].performLongClick()
        app.settle()
        // A series airing adds Record Series as the middle entry, which is BUTTON_NEGATIVE.
        assertEquals(listOf("Record Program", "Record Series", "Cancel"), buttons())
        app.clickDialogButton(DialogInterface.BUTTON_NEGATIVE)
        // Record Series creates one schedule of type series whose id starts with s-.
        assertEquals(listOf("series"), account.scheduled.map { it.type })
        assertTrue(account.scheduled[0].id.startsWith("s-"))
        cells("8")[1].performLongClick()
        app.settle()
        assertEquals(listOf("Stop Program Recording", "Stop Series Recording", "Cancel"), buttons())
        // In buttons() order the third entry is BUTTON_NEUTRAL, which is Cancel here, so the
        // series stays scheduled.
        app.clickDialogButton(DialogInterface.BUTTON_NEUTRAL)

        // a live programme of 90 minutes or more takes the total past the 60 allowed
        cells("7")[0].performLongClick()
        app.settle()
        app.clickDialogButton(DialogInterface.BUTTON_POSITIVE)
        assertTrue(Constant.recordedPVRDuration > 60)
        cells("8")[0].performLongClick()
        app.settle()
        // Once the tally is past the quota, a long press gives the duration toast instead of a
        // dialog, and the guide stays open.
        assertNull(app.dialog())
        assertEquals(guide.getString(R.string.msg_pvr_duration_reached), ShadowToast.getTextOfLatestToast())
        assertTrue(app.current is EPGActivity)
    }
}
