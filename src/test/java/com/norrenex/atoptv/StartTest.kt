/*
 * Follows app start-up against the fake backend. A fresh device fetches regions before showing
 * sign-in, and a subscribed customer loads config, privacy text and the guide, in that order. The
 * notices for missing packages and an invalid ISP are rechecked each minute until they clear. The
 * retry tests count backend request lines to show that retry repeats only the step that failed.
 */
package com.norrenex.atoptv

import android.content.DialogInterface.BUTTON_POSITIVE
import android.net.ConnectivityManager
import com.norrenex.atoptv.app.Constant
import com.norrenex.atoptv.ui.epg.EPGActivity
import com.norrenex.atoptv.ui.login.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class StartTest : AppTest() {

    @Test
    fun freshDeviceFetchesRegionsThenShowsTheSignInForm() {
        app.launchApp()
        app.until { app.current is LoginActivity }
        assertEquals(1, requests("/regions"))
        assertTrue(view(R.id.etUsername).isShown)
        assertFalse(shows(R.string.label_device_deactivated))
    }

    @Test
    fun customerWithPackagesGetsPrivacyTextThenChannelsThenTheGuide() {
        signedInAccount("basic")
        app.launchApp()
        app.until { app.current is EPGActivity }
        app.settle()
        // Queries are cut off and image fetches dropped, so only the order of data calls is
        // compared.
        val calls = backend.requestLines().map { it.substringBefore('?') }.filter { !it.startsWith("GET /images/") }
        // Only the first three calls are checked, so later requests do not affect the result.
        assertEquals(listOf("GET /config.php", "GET /privacy", "GET /guide"), calls.take(3))
        assertEquals(backend.state().data.privacy, Constant.privacyPolicy)
        assertTrue(app.texts().containsAll(listOf("2", "3", "4", "5")))
    }

    @Test
    fun customerWithoutPackagesSeesTheNoticeCheckedEveryMinuteUntilSubscribed() {
        val account = signedInAccount()
        app.launchApp()
        app.until { shows(R.string.msg_package_expire) }
        assertTrue(view(R.id.btnWatchFreeVersion).isShown)
        passMinutes(1)
        app.until { requests("/devicelinkstatus") > 0 }
        app.settle()
        // The one-minute tick sends exactly one link-status check, and while there are still no
        // packages the notice stays.
        assertEquals(1, requests("/devicelinkstatus"))
        assertTrue(shows(R.string.msg_package_expire))
        account.packages.add("basic")
        passMinutes(1)
        app.until { app.current is EPGActivity }
    }

    @Test
    fun invalidIspSeesItsNoticeUntilTheNextCheckPasses() {
        signedInAccount("basic")
        // The account has packages, so only the ISP flag holds the app on its notice.
        backend.state().invalidIsp = true
        app.launchApp()
        app.until { shows(R.string.msg_isp_invalid) }
        assertTrue(view(R.id.btnWatchFreeVersion).isShown)
        backend.state().invalidIsp = false
        passMinutes(1)
        app.until { app.current is EPGActivity }
    }

    @Test
    fun retryRepeatsTheStepThatFailed() {
        val account = signedInAccount("none") // a package without channels
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)!!
        val network = connectivity.activeNetworkInfo
        // Clearing the active network makes the first start fail with the default error. The saved
        // network is restored before retrying.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        app.launchApp()
        app.until { shows(R.string.error_default) }
        shadowOf(connectivity).setActiveNetworkInfo(network)
        app.clickDialogButton(BUTTON_POSITIVE)
        // The "none" package has no channels, so after the network returns the retry gets as far
        // as the channel fetch and fails there.
        app.until { shows(R.string.error_channel_fetch) }
        account.packages.add("basic")
        app.clickDialogButton(BUTTON_POSITIVE)
        app.until { app.current is EPGActivity }
        // In total config is requested once and the guide twice, so the second retry repeated only
        // the guide fetch.
        assertEquals(listOf(1, 2), listOf(requests("/config.php"), requests("/guide")))
    }

    @Test
    fun retryOnTheStartScreenOpenedBySignInRepeatsTheFailedStep() {
        val account = backend.state().addAccount("pat@example.com", "secret1", "Pat")
        app.launchApp()
        app.until { app.current is LoginActivity }
        signIn("pat@example.com", "secret1")
        app.until { shows(R.string.msg_package_expire) }
        // The package added while the notice shows lets the next minute's check pass, and start-up
        // then fails at the channel fetch, whose retry reaches the guide once a package with
        // channels exists.
        account.packages.add("none")
        passMinutes(1)
        app.until { shows(R.string.error_channel_fetch) }
        account.packages.add("basic")
        app.clickDialogButton(BUTTON_POSITIVE)
        app.until { app.current is EPGActivity }
    }
}
