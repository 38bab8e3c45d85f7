/*
 * Drives the Settings screens of a signed-in account with the basic package and checks what they
 * show and what each choice changes, in the app and on the fake backend. Every test starts from
 * openSettings, which reaches Settings through the guide's navigation drawer. The small helpers
 * find a row by its title, press a dialog button, go back, or read which option rows carry a check
 * mark, and the ones that act let the app settle afterwards so each assertion sees the result. The
 * tests cover closed captions, the privacy policy with and without fetched text, signing out and
 * its failure, the inactivity timeout, and rating blocks behind the account PIN.
 */
package com.norrenex.atoptv

import android.app.Activity
import android.content.DialogInterface
import android.text.Spanned
import android.text.style.StyleSpan
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import com.norrenex.atoptv.app.Constant
import com.norrenex.atoptv.ui.epg.EPGActivity
import com.norrenex.atoptv.ui.login.LoginActivity
import com.norrenex.atoptv.ui.privacypolicy.PrivacyPolicyActivity
import com.norrenex.atoptv.ui.settings.SettingsActivity
import com.norrenex.atoptv.ui.settingsoption.SettingsOptionActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class SettingsTest : AppTest() {

    /** The guide of an account with the basic package, its drawer, then Settings. */
    private fun openSettings(pin: String = "1234"): Activity {
        // The PIN is set on the account before the app launches, so a test can give it a value
        // other than the default and show that the default is refused.
        signedInAccount("basic").pin = pin
        app.launchApp()
        // The drawer list is waited for until it holds three rows, because getChildAt(1) below
        // would return null before the rows are laid out.
        app.until { app.current is EPGActivity && app.current.findViewById<ListView>(R.id.lvNavigationMenu)!!.childCount == 3 }
        // Back on the guide is what brings up the drawer here, and the drawer's second row (index
        // 1) is the one that opens Settings.
        app.current.onBackPressed()
        settle()
        app.current.findViewById<ListView>(R.id.lvNavigationMenu)!!.getChildAt(1).performClick()
        app.until { app.current is SettingsActivity }
        settle()
        return app.current
    }

    /** The row of a settings list whose title view shows the title. */
    private fun row(listId: Int, titleId: Int, title: String): View {
        // Only rows currently laid out as children are searched. The titles are compared as exact
        // strings, and first throws NoSuchElementException when no row shows the title, which
        // fails the calling test.
        val list = app.current.findViewById<ListView>(listId)!!
        return (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<TextView>(titleId)?.text?.toString() == title }
    }

    /** Runs the app a little: the guide's preview, once playing, never lets it fall quiet. */
    private fun settle() = app.settle(timeoutMs = 2000)

    private fun clickSetting(title: String) {
        // Rows of the main settings list are matched by their tvSettingsItem title.
        row(R.id.lvSettings, R.id.tvSettingsItem, title).performClick()
        settle()
    }

    private fun press(button: Int) {
        (app.dialog() as androidx.appcompat.app.AlertDialog).getButton(button).performClick()
        settle()
    }

    private fun checkedOptions(): List<String> {
        // Returns the titles of the option rows whose check mark is VISIBLE, in list order, and
        // returns an empty list when nothing is checked.
        val list = app.current.findViewById<ListView>(R.id.lvSettingsOption)!!
        return (0 until list.childCount).map { list.getChildAt(it) }
            .filter { it.findViewById<View>(R.id.ivSettingsOptionCheckMark)!!.visibility == View.VISIBLE }
            .map { it.findViewById<TextView>(R.id.tvSettingsOptionListTitle)!!.text.toString() }
    }

    private fun back() {
        app.current.onBackPressed()
        settle()
    }

    @Test
    fun settingsShowTheAccountAndItsListAndKeepClosedCaptions() {
        val settings = openSettings()
        val texts = app.texts()
        // The expiry date is read from the app's own config after launch, so the expected line
        // matches whatever date the backend supplied.
        val expires = Constant.config.customer!!.expiryDate
        assertTrue(texts.toString(), texts.containsAll(listOf("Pat Viewer", "viewer@example.com", "Subscription expires on: $expires")))
        assertTrue(texts.toString(), texts.containsAll(listOf("Preferences", "Streaming", "Auto", "Inactivity timeout", "4 hrs",
            "Closed captions", "On", "Canadian classifications", "Information", "Privacy policy", "Get help")))

        // Clicking Closed captions changes it in place from On to Off without leaving Settings.
        clickSetting("Closed captions")
        assertTrue(app.texts().contains("Off"))
        clickSetting("Canadian classifications")
        assertTrue(app.current is SettingsOptionActivity)
        assertTrue(app.texts().contains(settings.getString(R.string.msg_canadian_classification)))
        back()
        assertTrue(app.current is SettingsActivity)
        // After the option screen is closed, Off is still shown and On is not, so the captions
        // choice outlasts the trip away and back.
        assertTrue(app.texts().contains("Off"))
        assertFalse(app.texts().contains("On"))

        clickSetting("Privacy policy")
        assertTrue(app.current is PrivacyPolicyActivity)
        val policy = app.current.findViewById<TextView>(R.id.tvPrivacyPolicy)!!.text
        // The policy is fetched as markup. It must start with its title, keep its body text and
        // contain no '<', which shows the tags were turned into formatting rather than shown as
        // raw text.
        assertTrue(policy.toString(), policy.startsWith("Privacy Policy") && policy.contains("We do not sell your information.") && !policy.contains("<"))
        // At least one StyleSpan (bold or italic) proves that the markup's emphasis survived as
        // styling.
        assertTrue((policy as Spanned).getSpans(0, policy.length, StyleSpan::class.java).isNotEmpty())
        back()

        clickSetting("Get help")
        assertTrue(app.texts().contains(settings.getString(R.string.msg_get_help)))
    }

    @Test
    fun privacyPolicyNotFetchedShowsTheMessage() {
        // With no privacy text on the backend, clicking the row stays on Settings and shows the
        // message instead of opening the policy screen.
        backend.state().data.privacy = null
        val settings = openSettings()
        clickSetting("Privacy policy")
        assertTrue(app.current is SettingsActivity)
        assertTrue(app.texts().contains(settings.getString(R.string.msg_privacy_policy)))
    }

    @Test
    fun signOutAsksThenUnlinksTheDevice() {
        openSettings()
        app.current.findViewById<View>(R.id.btnSignOut)!!.performClick()
        // The negative button cancels, leaving Settings open and the device still linked.
        press(DialogInterface.BUTTON_NEGATIVE)
        assertTrue(app.current is SettingsActivity)
        app.current.findViewById<View>(R.id.btnSignOut)!!.performClick()
        assertTrue(app.texts().contains(app.current.getString(R.string.msg_signout_info)))
        press(DialogInterface.BUTTON_POSITIVE)
        app.until { app.current is LoginActivity }
        // Confirming unlinks this device on the backend, and the login screen's main layout is
        // then visible.
        assertNull(backend.state().linkedAccount(Constant.UNIQUE_DEVICE_ID))
        assertTrue(app.current.findViewById<View>(R.id.mainLayout)!!.isShown)
    }

    @Test
    fun failedSignOutShowsItsMessageAndTheButtonComesBack() {
        val settings = openSettings()
        // Stopping the backend makes the sign-out request fail.
        backend.stop()
        settings.findViewById<View>(R.id.btnSignOut)!!.performClick()
        press(DialogInterface.BUTTON_POSITIVE)
        // The first press confirms the sign-out; the second dismisses the error dialog, after
        // which Settings stays open with its sign-out button visible.
        app.until { app.texts().contains(settings.getString(R.string.error_signout)) }
        press(DialogInterface.BUTTON_POSITIVE)
        assertTrue(app.current is SettingsActivity)
        assertEquals(View.VISIBLE, settings.findViewById<View>(R.id.btnSignOut)!!.visibility)
    }

    @Test
    fun newTimeoutIsKeptAndTheWatchersUseIt() {
        openSettings()
        clickSetting("Inactivity timeout")
        // The timeout starts at four hours, and picking one hour moves the single check mark
        // rather than adding a second one.
        assertEquals(listOf("After 4 hrs"), checkedOptions())
        row(R.id.lvSettingsOption, R.id.tvSettingsOptionListTitle, "After 1 hr").performClick()
        settle()
        assertEquals(listOf("After 1 hr"), checkedOptions())
        back()
        assertTrue(app.texts().contains("1 hr"))
        back()
        assertTrue(app.current is EPGActivity)
        // Sixty minutes equals the new one-hour timeout, so the guide's inactivity alert must
        // appear, proving that the guide picked up the new value.
        passMinutes(60)
        assertTrue(app.texts().toString(), app.texts().contains(app.current.getString(R.string.msg_inactivity_alert_title)))
    }

    @Test
    fun ratingBlockNeedsTheAccountsPinAndThePreviewHonoursIt() {
        // Robolectric marks windows visible only when asked; the preview starts once its window shows.
        System.setProperty("robolectric.areWindowsMarkedVisible", "true")
        // The property is cleared in finally so later tests run with Robolectric's default window
        // visibility even when this test fails.
        try { blockRating() } finally { System.clearProperty("robolectric.areWindowsMarkedVisible") }
    }

    private fun blockRating() {
        openSettings(pin = "2468")
        // The wait for the preview's request for stream 101 ensures playback had started before
        // any rating is blocked.
        app.until { backend.requestLines().any { it.contains("/stream?ID=101") } }
        clickSetting("Canadian classifications")
        // Items are read from the adapter up to count, not from laid-out children, so rows off
        // screen are included too.
        val ratings = (0 until app.current.findViewById<ListView>(R.id.lvSettingsOption)!!.count)
            .map { app.current.findViewById<ListView>(R.id.lvSettingsOption)!!.adapter.getItem(it) }
        assertEquals(listOf("C", "C8", "G", "PG", "14+", "18+"), ratings)
        assertEquals(emptyList<String>(), checkedOptions())

        // An empty PIN gives the no-PIN error and keeps the dialog open.
        val pin = askPin("G")
        press(DialogInterface.BUTTON_POSITIVE)
        assertEquals(app.current.getString(R.string.error_no_pin), pin.error)
        // 1234 is the default PIN from openSettings but not this account's 2468, so it is refused
        // with the incorrect-PIN error and nothing gets checked.
        pin.setText("1234")
        press(DialogInterface.BUTTON_POSITIVE)
        assertEquals(app.current.getString(R.string.error_incorrect_pin), pin.error)
        assertEquals(emptyList<String>(), checkedOptions())
        pin.setText("2468")
        // The right PIN closes the dialog and blocks G.
        press(DialogInterface.BUTTON_POSITIVE)
        assertNull(app.dialog())
        assertEquals(listOf("G"), checkedOptions())
        // The same PIN toggles C each time: the first pass adds it, giving C and G, and the second
        // removes it, leaving only G.
        for (expected in listOf(listOf("C", "G"), listOf("G"))) {
            askPin("C").setText("2468")
            press(DialogInterface.BUTTON_POSITIVE)
            assertEquals(expected, checkedOptions())
        }

        back()
        back()
        // The stream requests are counted once back on the guide, so any later request would mean
        // the blocked preview tried to play.
        val streamRequests = backend.requestLines().count { it.contains("/stream") }
        app.until { app.current is EPGActivity && app.texts().contains(app.current.getString(R.string.msg_channel_blocked)) }
        settle()
        // After the blocked message shows and the app settles, the count is unchanged, so the
        // blocked channel fetched no stream.
        assertEquals(streamRequests, backend.requestLines().count { it.contains("/stream") })
    }

    /** Clicks the rating; its PIN dialog's field. */
    private fun askPin(rating: String): EditText {
        // The app settles after the click so the PIN dialog exists before its window is searched.
        row(R.id.lvSettingsOption, R.id.tvSettingsOptionListTitle, rating).performClick()
        settle()
        return findEditText(app.dialog()!!.window!!.decorView)
    }

    /**
     * Searches depth-first and returns the first EditText in child order. A leaf that is not a
     * field throws, and a group without a field throws from first(). runCatching swallows both
     * inside a group so other branches are still tried, and only the top-level call lets the error
     * escape.
     */
    private fun findEditText(view: View): EditText = when (view) {
        is EditText -> view
        is ViewGroup -> (0 until view.childCount).mapNotNull { runCatching { findEditText(view.getChildAt(it)) }.getOrNull() }.first()
        else -> error("no field")
    }
}
