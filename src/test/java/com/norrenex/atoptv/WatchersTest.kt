/*
 * Tests the periodic checks the open guide runs: weather alerts, device links, account packages
 * and inactivity. Each test opens the guide with a paid account through openGuide and changes the
 * backend state. It then moves the clock with passMinutes or Robolectric's main looper and checks
 * the dialog or activity that follows. toneRequests counts the backend requests for the alert
 * tone, which marks an alert that comes with a tone address as handled.
 */
package com.norrenex.atoptv

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import backend.State
import com.norrenex.atoptv.app.Constant
import com.norrenex.atoptv.ui.epg.EPGActivity
import com.norrenex.atoptv.ui.login.LoginActivity
import com.norrenex.atoptv.ui.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

class WatchersTest : AppTest() {

    private fun openGuide(vararg packages: String): State.Account {
        val account = signedInAccount(*packages)
        app.launchApp()
        app.until { app.current is EPGActivity }
        app.settle()
        return account
    }

    private fun toneRequests() = backend.requestLines().count { it.contains("/tone.wav") }

    @Test
    fun weatherAlertShowsOnceWithItsToneUntilOk() {
        openGuide("basic")
        backend.state().weatherAlert = State.Alert(7, true, "Storm warning", "Stay indoors")
        passMinutes(1)
        // Waits for the tone to be fetched, so the alert with a tone has been fully handled before
        // its texts are checked.
        app.until { toneRequests() > 0 }
        assertTrue(app.texts().toString(), app.texts().containsAll(listOf("Storm warning", "Stay indoors")))
        app.clickDialogButton(DialogInterface.BUTTON_POSITIVE)
        assertNull(app.dialog())

        passMinutes(1)
        // Alert 7 is still set a minute later, yet no dialog appears, so an alert closed with Ok
        // is not shown again.
        assertNull(app.dialog())

        backend.state().weatherAlert = State.Alert(8, true, "Flood warning", "Move to higher ground")
        passMinutes(1)
        app.until { app.texts().contains("Flood warning") }
        // A newer alert, here without a tone address, replaces the one shown and gets its own minute.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
        backend.state().weatherAlert = State.Alert(10, true, "Hail warning", "Keep away from windows").apply { tone = false }
        passMinutes(1)
        app.until { app.texts().contains("Hail warning") }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
        app.settle()
        // Thirty seconds after appearing, the hail alert is still the only dialog showing, with
        // its Ok button last.
        assertEquals(listOf("Hail warning", "Keep away from windows", "Ok"), app.texts().takeLast(3))
        assertEquals(1, ShadowDialog.getShownDialogs().count { it.isShowing })
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
        app.settle()
        // After another thirty seconds it is gone, which shows it was dismissed without Ok being
        // pressed.
        assertNull(app.dialog())

        // Id 9 is below the last shown 10 and is not a warning; with these, no dialog follows.
        backend.state().weatherAlert = State.Alert(9, false, "Frost advisory", "Cover your plants")
        passMinutes(1)
        assertNull(app.dialog())
    }

    @Test
    fun unlinkedDeviceGoesToSignInWithTheNotice() {
        openGuide("basic")
        backend.state().unlink(Constant.UNIQUE_DEVICE_ID)
        passMinutes(1)
        app.until { app.current is LoginActivity }
        assertTrue(app.texts().toString(), app.texts().contains(app.current.getString(R.string.label_device_deactivated)))
    }

    @Test
    fun accountWithoutPackagesGoesToStart() {
        val account = openGuide("basic")
        account.packages.clear()
        passMinutes(1)
        app.until { app.current is MainActivity }
        assertTrue(app.texts().toString(), app.texts().contains(app.current.getString(R.string.msg_package_expire)))
        val flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        // Masking with the two flags checks that both are set, whatever other flags the intent
        // carries.
        assertEquals(flags, app.current.intent.flags and flags)
    }

    @Test
    fun inactivityAlertExitsUnlessConfirmed() {
        openGuide("basic")
        // 239 minutes give no alert and the 240th brings it, so the alert comes four hours after
        // the guide opens with no input.
        passMinutes(4 * 60 - 1)
        assertNull(app.dialog())
        passMinutes(1)
        assertTrue(app.texts().toString(), app.texts().contains(app.current.getString(R.string.msg_inactivity_alert_title)))
        app.clickDialogButton(DialogInterface.BUTTON_POSITIVE)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
        assertNull(app.dialog())
        passMinutes(4 * 60)
        // Another four hours bring the alert back, and left unanswered for 30 seconds it makes the
        // app exit.
        expectExit { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30)) }
    }
}
