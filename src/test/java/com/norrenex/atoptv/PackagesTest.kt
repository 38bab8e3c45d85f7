/*
 * Checks the packages screen opened from the main screen's buy button. Each package shows a price,
 * a channel count and an action whose text and colour follow its status. Focusing a package loads
 * its channels into a five-column grid. The account is changed on the backend after the main
 * screen has loaded, so the screen must show what it fetches when opened. Keys move focus between
 * the package list and the grid. Stopping the backend makes the next package show the no-channels
 * message.
 */
package com.norrenex.atoptv

import android.graphics.drawable.ColorDrawable
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norrenex.atoptv.ui.main.MainActivity
import com.norrenex.atoptv.ui.packages.PackageActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class PackagesTest : AppTest() {

    private fun grid() = app.current.findViewById<RecyclerView>(R.id.rvPackageChannels)!!
    private fun packageNameOf(view: View) = view.findViewById<TextView>(R.id.tvPackageName)!!.text.toString()

    @Test
    fun packagesListTheirStatusAndFocusLoadsEachPackagesChannels() {
        val account = signedInAccount()
        app.launchApp()
        app.until { app.current is MainActivity && app.texts().any { it.contains("subscri", true) } }
        // Plus becomes cancelled and Late Night subscribed only after the main screen has loaded.
        account.cancelledPackages.add("plus")
        account.packages.add("late")
        app.current.findViewById<View>(R.id.btnBuyPackages)!!.performClick()
        // Basic, the first package focused, has 4 channels.
        app.until { app.current is PackageActivity && grid().adapter?.itemCount == 4 }
        app.settle()

        assertEquals(listOf("Basic", "9.99/mo", "4 Channels", "Subscribe", "Plus", "19.99/mo", "11 Channels", "Cancelled",
            "Late Night", "4.99/mo", "1 Channels", "Cancel Subscription"), app.texts())
        val list = app.current.findViewById<RecyclerView>(R.id.rvPackageList)!!
        // The actions' ColorDrawable colours must be green for Subscribe, yellow for Cancelled and
        // red for Cancel Subscription.
        val colours = (0 until 3).map { (list.getChildAt(it).findViewById<View>(R.id.btnPackageAction)!!.background as ColorDrawable).color }
        assertEquals(listOf(R.color.buttonGreenColor, R.color.buttonYellowColor, R.color.buttonRedColor).map { app.current.getColor(it) }, colours)
        assertEquals("Basic", packageNameOf(focused()))
        // Four logo requests, one for each of Basic's channels.
        app.until { backend.requestLines().count { it.contains("/images/ch10") } == 4 }

        press(KeyEvent.KEYCODE_DPAD_RIGHT)
        assertEquals("Plus", packageNameOf(focused()))
        app.until { grid().adapter?.itemCount == 11 }
        press(KeyEvent.KEYCODE_DPAD_DOWN)
        // Down from the list enters the grid at its first child.
        assertEquals(grid().getChildAt(0), focused())
        // five to a row: down twice reaches the eleventh channel, alone in the last row
        press(KeyEvent.KEYCODE_DPAD_DOWN)
        press(KeyEvent.KEYCODE_DPAD_DOWN)
        // With five per row, positions 0-4, 5-9 and 10 make three rows, so two more downs reach
        // position 10.
        assertEquals(10, grid().getChildAdapterPosition(focused()))
        press(KeyEvent.KEYCODE_DPAD_UP)
        press(KeyEvent.KEYCODE_DPAD_UP)
        press(KeyEvent.KEYCODE_DPAD_UP)
        // Three ups climb back through the grid rows to the package list.
        assertEquals("Plus", packageNameOf(focused()))
        // Plus's channels are requested only once, although focus came back to it.
        assertEquals(1, backend.requestLines().count { it.contains("packageID=plus") })

        backend.stop()
        press(KeyEvent.KEYCODE_DPAD_RIGHT)
        assertEquals("Late Night", packageNameOf(focused()))
        // With the backend stopped, Late Night's channels can't load and the no-channels message
        // appears.
        app.until { app.current.findViewById<View>(R.id.tvNoChannels)!!.isShown }
    }
}
