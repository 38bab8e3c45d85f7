/*
 * Tests the free mode: both skipping sign-in and the free button on the package-expired notice
 * open the guide as a free user. Each path is checked by assertFreeGuide, which expects one
 * /freebies request, the texts 2, 3 and 4 on screen and no 5.
 */
package com.norrenex.atoptv

import com.norrenex.atoptv.app.Constant
import com.norrenex.atoptv.ui.epg.EPGActivity
import com.norrenex.atoptv.ui.login.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class WatchFreeTest : AppTest() {

    private fun assertFreeGuide() {
        app.until { app.current is EPGActivity }
        app.settle()
        assertTrue(Constant.isFreeUser)
        assertEquals(1, requests("/freebies"))
        assertTrue(app.texts().containsAll(listOf("2", "3", "4")))
        assertFalse(app.texts().contains("5"))
    }

    @Test
    fun skipOnSignInOpensTheGuideWithTheFreeChannels() {
        app.launchApp()
        app.until { app.current is LoginActivity }
        view(R.id.btnSkipNow).performClick()
        assertFreeGuide()
    }

    @Test
    fun freeButtonOnTheNoticeOpensTheFreeGuideAndStopsTheDeviceCheck() {
        val account = signedInAccount()
        app.launchApp()
        app.until { shows(R.string.msg_package_expire) }
        view(R.id.btnWatchFreeVersion).performClick()
        assertFreeGuide()
        // A package is added and two minutes pass, yet no device-link request is made and the user
        // stays free, so the free button also ends the periodic device check.
        account.packages.add("basic")
        passMinutes(2)
        assertEquals(0, requests("/devicelinkstatus"))
        assertTrue(Constant.isFreeUser)
        app.current.onBackPressed()
        assertTrue(shows(R.string.msg_exit_alert))
    }
}
