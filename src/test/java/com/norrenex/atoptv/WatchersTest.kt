package com.norrenex.atoptv

import android.content.DialogInterface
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
        app.until { toneRequests() > 0 }
        assertTrue(app.texts().toString(), app.texts().containsAll(listOf("Storm warning", "Stay indoors")))
        app.clickDialogButton(DialogInterface.BUTTON_POSITIVE)
        assertNull(app.dialog())

        passMinutes(1)
        assertNull(app.dialog())

        backend.state().weatherAlert = State.Alert(8, true, "Flood warning", "Move to higher ground")
        passMinutes(1)
        app.until { app.texts().contains("Flood warning") }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60))
        app.settle()
        assertNull(app.dialog())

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
    }

    @Test
    fun inactivityAlertExitsUnlessConfirmed() {
        openGuide("basic")
        passMinutes(4 * 60 - 1)
        assertNull(app.dialog())
        passMinutes(1)
        assertTrue(app.texts().toString(), app.texts().contains(app.current.getString(R.string.msg_inactivity_alert_title)))
        app.clickDialogButton(DialogInterface.BUTTON_POSITIVE)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
        assertNull(app.dialog())
        passMinutes(4 * 60)
        expectExit { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30)) }
    }
}
