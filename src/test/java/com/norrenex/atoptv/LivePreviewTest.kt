/*
 * Checks the guide's preview player. It covers the stream request and the headers sent with the
 * HLS fetch, and captions that follow the stored setting. It also covers a parental-rating block
 * lifted with a PIN, a refused stream, and what a viewer who skipped sign-in can do. prefs() opens
 * the same SharedPreferences file the app reads, so edits made before or during a test reach it.
 * captionsOff() inspects the ExoPlayer track selector, and notice() reads the preview message only
 * while it is visible.
 */
package com.norrenex.atoptv

import android.content.DialogInterface
import android.widget.EditText
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.ui.PlayerView
import com.norrenex.atoptv.app.Constant
import com.norrenex.atoptv.ui.login.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

class LivePreviewTest : GuideDriver() {

    private fun prefs() = RuntimeEnvironment.getApplication().getSharedPreferences("preference_name", 0)

    /** Whether the player's caption (text) renderer is switched off. */
    private fun captionsOff(): Boolean {
        val player = view<PlayerView>(R.id.simpleExoPlayerView).player as SimpleExoPlayer
        // The last renderer of text type is taken; last throws if the player has none.
        val text = (0 until player.rendererCount).last { player.getRendererType(it) == C.TRACK_TYPE_TEXT }
        return (player.trackSelector as DefaultTrackSelector).parameters.getRendererDisabled(text)
    }

    /**
     * Null while the message view is hidden.
     */
    private fun notice() = text(R.id.tvErrorMsgInVideoPreview).takeIf { shown(R.id.tvErrorMsgInVideoPreview) }

    private fun pin(digits: String) {
        (app.dialog()!!.window!!.decorView.findFocus() as EditText).setText(digits)
        app.clickDialogButton(DialogInterface.BUTTON_POSITIVE)
    }

    @Test
    fun customerStreamIsFetchedWithHeadersAndCaptionsFollowSetting() {
        openGuideAs("basic")
        val streamRequest = backend.requestLines().first { it.startsWith("GET /stream") }
        // The first stream request carries the channel id and the token from Constant.config.
        assertTrue(streamRequest, streamRequest.contains("ID=101&token=" + Constant.config.token))
        // The player fetches the playlist asynchronously, so the test waits for its headers to
        // arrive.
        app.until { backend.lastHeaders("/hls/ch101/") != null }
        val headers = backend.lastHeaders("/hls/ch101/")
        assertEquals(backend.baseUrl() + "hls/ch101/index.m3u8", headers["streamURL"])
        assertEquals("ANDROID", headers["deviceType"])
        assertNotNull(headers["application"])
        assertEquals(Constant.VERSION_NAME, headers["appVersion"])
        assertEquals(Constant.AES_TOKEN, headers["token"])
        assertNull(notice())
        assertFalse(captionsOff())

        // commit writes synchronously, and the setting takes effect on the next tune, to 102.
        prefs().edit().putString("prefs_closed_caption", "Off").commit()
        cells("3")[0].performClick()
        app.until { backend.lastHeaders("/hls/ch102/") != null && captionsOff() }
    }

    @Test
    fun blockedRatingNeedsThePinAndARefusedStreamShowsNotAvailable() {
        // C8 is stored as blocked before launch, which makes channel 5's airing blocked.
        prefs().edit().putStringSet("prefs_canadian_classification", setOf("C8")).commit()
        val account = openGuideAs("plus", "late")
        cells("5")[0].performClick()
        app.settle()
        assertEquals(guide.getString(R.string.msg_channel_blocked), notice())
        // A blocked channel asks for no stream.
        assertEquals(listOf("101"), streams())

        // 1111 is refused: the dialog stays and nothing is tuned. 1234 closes it and tunes 104.
        pin("1111")
        assertTrue(app.dialog()!!.isShowing)
        assertEquals(listOf("101"), streams())
        pin("1234")
        assertNull(app.dialog())
        assertEquals(listOf("101", "104"), streams())
        assertNull(notice())
        // Accepting the PIN removes C8 from the stored blocked set.
        assertFalse(prefs().getStringSet("prefs_canadian_classification", null)!!.contains("C8"))

        // billing took a package away while the guide was open: the backend refuses its channel
        account.packages.remove("late")
        // Scrolling seven rows down brings channel 9 to the top.
        scrollTo(7)
        cells("9")[0].performClick()
        app.settle()
        // The app still asks for stream 108. The backend's refusal shows the not-available notice.
        assertEquals("108", streams().last())
        assertEquals(guide.getString(R.string.msg_channel_not_available), notice())
    }

    @Test
    fun freeUserWatchesFreeStreamsWithoutCaptionsAndCannotRecord() {
        app.launchApp()
        app.until { app.current is LoginActivity }
        app.settle()
        app.current.findViewById<android.view.View>(R.id.btnSkipNow)!!.performClick()
        openGuide()
        // This viewer gets only channels 2 to 4.
        assertEquals(listOf("2", "3", "4"), rows().map { no(it) })
        // The free stream request has no token parameter.
        assertTrue(backend.requestLines().any { it == "GET /stream?ID=101" })
        app.until { captionsOff() }

        cells("2")[0].performLongClick()
        app.settle()
        assertNull(app.dialog())
        // A long press gives neither a dialog nor a toast.
        assertNull(ShadowToast.getTextOfLatestToast())
    }
}
