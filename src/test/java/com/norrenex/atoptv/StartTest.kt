package com.norrenex.atoptv

import com.norrenex.atoptv.app.Constant
import com.norrenex.atoptv.ui.epg.EPGActivity
import com.norrenex.atoptv.ui.login.LoginActivity
import com.norrenex.atoptv.ui.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class StartTest : AppTest() {

    @Test
    fun freshDeviceReachesSignIn() {
        println("DEVICE=[" + Constant.UNIQUE_DEVICE_ID + "]")
        app.launchApp()
        app.until { app.current is LoginActivity }
        assertTrue(backend.requestLines().any { it.contains("/regions") })
    }

    @Test
    fun customerWithPackagesReachesGuide() {
        signedInAccount("basic")
        app.launchApp()
        app.until { app.current is EPGActivity }
        app.settle()
        println(app.texts())
    }

    @Test
    fun customerWithoutPackagesSeesNoticeThenGuideOnceSubscribed() {
        val account = signedInAccount()
        app.launchApp()
        app.until { app.current is MainActivity && app.texts().any { it.contains("subscri", true) } }
        println(app.texts())
        account.packages.add("basic")
        passMinutes(1)
        app.until { app.current is EPGActivity }
    }
}
