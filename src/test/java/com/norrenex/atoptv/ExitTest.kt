/*
 * Checks what Back does on the app's entry screens. On the main and sign-in screens it raises an
 * exit alert whose buttons either stay or quit. In the guide, for a viewer who skipped sign-in, it
 * brings up an exit options fragment offering Sign In, Cancel and Exit. The private helpers drive
 * the shared app harness and settle after each step, so every assertion sees the finished screen.
 */
package com.norrenex.atoptv

import android.content.DialogInterface.BUTTON_NEGATIVE
import android.content.DialogInterface.BUTTON_POSITIVE
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.norrenex.atoptv.app.Constant
import com.norrenex.atoptv.ui.epg.EPGActivity
import com.norrenex.atoptv.ui.epg.ExitFragment
import com.norrenex.atoptv.ui.login.LoginActivity
import com.norrenex.atoptv.ui.main.MainActivity
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class ExitTest : AppTest() {

    private fun back() {
        // Back always goes to whichever activity is current at the moment of the call.
        app.current.onBackPressed()
        // Settling runs the work Back queued, so the next assertion sees the alert or the new
        // screen.
        app.settle()
    }

    private fun watchFree() {
        // Skipping sign-in leads to the guide. Back there opens the exit options that choose()
        // reads.
        view(R.id.btnSkipNow).performClick()
        app.until { app.current is EPGActivity }
        back()
    }

    /** Clicks the exit options' action with this title. */
    private fun choose(title: String) {
        // The options must be the fragment in the guide's container_fragment; otherwise the cast
        // fails.
        val options = (app.current as EPGActivity).supportFragmentManager.findFragmentById(R.id.container_fragment) as ExitFragment
        // Depth-first search that returns the first TextView whose whole text equals title, or
        // null if none matches.
        fun find(v: View): View? = if (v is TextView && v.text.toString() == title) v
            else (v as? ViewGroup)?.let { g -> (0 until g.childCount).asSequence().mapNotNull { find(g.getChildAt(it)) }.firstOrNull() }
        var action = find(options.requireView())!!
        // The matching TextView may be only a label. Climbing the parents finds the view that owns
        // the click listener.
        while (!action.hasOnClickListeners()) action = action.parent as View
        action.performClick()
        app.settle()
    }

    @Test
    fun backOnTheStartAndSignInScreensAsks() {
        signedInAccount()
        app.launchApp()
        app.until { shows(R.string.msg_package_expire) }
        back()
        assertTrue(shows(R.string.msg_exit_alert))
        // The negative button keeps the app open: MainActivity stays current and the dialog is
        // gone.
        app.clickDialogButton(BUTTON_NEGATIVE)
        assertTrue(app.current is MainActivity)
        assertNull(app.dialog())
        // Unlinking this device on the backend and letting a minute pass is expected to bring the
        // app to LoginActivity.
        backend.state().unlink(Constant.UNIQUE_DEVICE_ID)
        passMinutes(1)
        app.until { app.current is LoginActivity }
        back()
        assertTrue(shows(R.string.msg_exit_alert))
        expectExit { app.clickDialogButton(BUTTON_POSITIVE) }
    }

    @Test
    fun freeUserWhoNeverSignedInGetsSignInCancelAndExit() {
        app.launchApp()
        app.until { app.current is LoginActivity }
        watchFree()
        // All three choices appear because this viewer never signed in.
        assertTrue(app.texts().containsAll(listOf("Sign In", "Cancel", "Exit")))
        choose("Cancel")
        // Cancel closes the options without leaving the guide.
        assertFalse(app.texts().contains("Cancel"))
        back()
        // A new Back reopens the options, and Sign In leads to the login form.
        choose("Sign In")
        app.until { app.current is LoginActivity }
        assertTrue(view(R.id.etUsername).isShown)
        watchFree()
        expectExit { choose("Exit") }
    }
}
