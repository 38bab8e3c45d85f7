/*
 * Checks the sign-in screen against the fake backend: a customer with packages reaching the guide,
 * field checks that never contact the server, refusals with their reasons, and an account without
 * packages that is watched until its device is unlinked. The top-level signIn extension fills both
 * fields, clicks the button and settles, and other test classes reuse it.
 */
package com.norrenex.atoptv

import android.content.DialogInterface.BUTTON_POSITIVE
import android.widget.EditText
import com.norrenex.atoptv.app.Constant
import com.norrenex.atoptv.ui.epg.EPGActivity
import com.norrenex.atoptv.ui.login.LoginActivity
import com.norrenex.atoptv.ui.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test

/**
 * As an extension on AppTest, any test class can call this; it acts on whatever activity is
 * current, so the login form must already be showing.
 */
fun AppTest.signIn(email: String, password: String) {
    app.current.findViewById<EditText>(R.id.etUsername)!!.setText(email)
    app.current.findViewById<EditText>(R.id.etPassword)!!.setText(password)
    view(R.id.btnSignIn).performClick()
    app.settle()
}

class SignInTest : AppTest() {

    private fun openSignIn() {
        app.launchApp()
        app.until { app.current is LoginActivity }
    }

    @Test
    fun customerWithPackagesSignsInToTheGuide() {
        val account = backend.state().addAccount("pat@example.com", "secret1", "Pat")
        account.packages.add("basic")
        openSignIn()
        signIn("pat@example.com", "secret1")
        app.until { app.current is EPGActivity }
        app.settle()
        // A successful sign-in links this device to the same account object on the backend and
        // stores the backend's privacy text in the app.
        assertSame(account, backend.state().linkedAccount(Constant.UNIQUE_DEVICE_ID))
        assertEquals(backend.state().data.privacy, Constant.privacyPolicy)
        assertTrue(app.texts().contains("5"))
    }

    @Test
    fun fieldChecksShowTheirMessageAndSendNothing() {
        openSignIn()
        // Each pair fails one local check. Its message dialog is dismissed before the next try,
        // and afterwards no /signin request must have been sent at all.
        for ((email, password, message) in listOf(
            Triple("", "secret1", R.string.msg_email_empty),
            Triple("pat@", "secret1", R.string.msg_email_invalid),
            Triple("pat@example.com", "", R.string.msg_password_empty),
            Triple("pat@example.com", "abc12", R.string.msg_password_invalid))) {
            signIn(email, password)
            assertTrue(message.toString(), shows(message))
            app.clickDialogButton(BUTTON_POSITIVE)
        }
        assertFalse(backend.requestLines().any { it.contains("/signin") })
    }

    @Test
    fun refusedSignInsSayWhy() {
        val account = backend.state().addAccount("pat@example.com", "secret1", "Pat")
        account.packages.add("basic")
        account.deviceLimit = 1
        // The only allowed device is already taken by another device, so the right credentials get
        // the device-limit message. An unknown email and a wrong password both get the generic
        // login failure.
        backend.state().link("other-tv", account)
        openSignIn()
        for ((email, password, message) in listOf(
            Triple("sam@example.com", "secret1", R.string.msg_login_fail),
            Triple("pat@example.com", "secret2", R.string.msg_login_fail),
            Triple("pat@example.com", "secret1", R.string.msg_device_limit_exceeded))) {
            signIn(email, password)
            assertTrue(message.toString(), shows(message))
            app.clickDialogButton(BUTTON_POSITIVE)
        }
        assertTrue(app.current is LoginActivity)
    }

    @Test
    fun customerWithoutPackagesGetsTheNoticeUntilTheDeviceIsRemoved() {
        backend.state().addAccount("pat@example.com", "secret1", "Pat")
        openSignIn()
        signIn("pat@example.com", "secret1")
        // Without packages the account lands on the main screen's expiry notice instead of the
        // guide.
        app.until { app.current is MainActivity && shows(R.string.msg_package_expire) }
        passMinutes(1)
        app.until { requests("/devicelinkstatus") > 0 }
        app.settle()
        // After one minute there is exactly one link-status check.
        assertEquals(1, requests("/devicelinkstatus"))
        // Once the device is unlinked, the next minute's check sends the app to login, which shows
        // the deactivated label and hides the form until alternate sign-in reveals it and hides
        // the label.
        backend.state().unlink(Constant.UNIQUE_DEVICE_ID)
        passMinutes(1)
        app.until { app.current is LoginActivity }
        assertTrue(shows(R.string.label_device_deactivated))
        assertFalse(view(R.id.etUsername).isShown)
        view(R.id.btnAlternateSignIn).performClick()
        assertTrue(view(R.id.etUsername).isShown)
        assertFalse(shows(R.string.label_device_deactivated))
    }
}
