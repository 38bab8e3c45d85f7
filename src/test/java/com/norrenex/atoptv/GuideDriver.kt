package com.norrenex.atoptv

import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norrenex.atoptv.data.EPGRepository
import com.norrenex.atoptv.ui.epg.EPGActivity
import org.junit.Before
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowKeyEvent
import java.time.Duration

/**
 * KeyEvent.keyCodeToString names keys as a device does ("KEYCODE_7"); Robolectric's native part
 * answers with the bare number, and the guide's number keys read the name.
 */
@Implements(KeyEvent::class)
class DeviceKeyNames : ShadowKeyEvent() {
    companion object {
        @JvmStatic @Implementation
        fun nativeKeyCodeToString(keyCode: Int): String? = KeyEvent::class.java.fields
            .firstOrNull { it.name.startsWith("KEYCODE_") && it.getInt(null) == keyCode }?.name?.removePrefix("KEYCODE_")
    }
}

/** Drives the guide the way a viewer does: rows and cells, remote keys, the drawer, the clocks. */
@Config(shadows = [DeviceKeyNames::class])
abstract class GuideDriver : AppTest() {

    @Before
    fun freshProcess() {
        // EPGActivity's companion fields outlive a test in this JVM, not a device's process.
        EPGActivity.isDrawerOpen = false
        EPGActivity.recyclerViewPosition = 0
        EPGActivity.navigationMenuLastFocusedItemPosition = 0
    }

    val guide get() = app.current as EPGActivity

    /** Waits for the guide and shows its window as a device does (the preview player starts then). */
    fun openGuide() {
        app.until { app.current is EPGActivity }
        guide.window.decorView.dispatchWindowVisibilityChanged(View.VISIBLE)
        app.settle()
        idle(1)
    }

    fun openGuideAs(vararg packages: String) = signedInAccount(*packages).also { app.launchApp(); openGuide() }

    fun <T : View> view(id: Int): T = guide.findViewById<T>(id)!!
    private val grid get() = view<RecyclerView>(R.id.rvEpgGuide)
    fun rows(): List<ViewGroup> = (0 until grid.childCount).map { grid.getChildAt(it) as ViewGroup }
    fun no(row: View) = row.findViewById<TextView>(R.id.tvChannelNo)!!.text.toString()
    fun row(no: String) = rows().first { no(it) == no }
    fun cells(no: String): List<View> = row(no).findViewById<RecyclerView>(R.id.rvEPGAirings)!!.let { list -> (0 until list.childCount).map { list.getChildAt(it) } }
    fun title(cell: View) = cell.findViewById<TextView>(R.id.tvAiringName)!!.text.toString()
    fun cell(no: String, title: String) = cells(no).first { title(it) == title }

    /** Scrolls the grid so the row `offset` channels after the first channel is at the top. */
    fun scrollTo(offset: Int) {
        (grid.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(EPGActivity.recyclerViewPosition + offset, 0)
        app.settle()
    }

    fun focusedRow(): String? {
        var v: View? = guide.window.decorView.findFocus()
        while (v != null && v.id != R.id.rlEPGVerticalGridItem) v = v.parent as? View
        return v?.let { no(it) }
    }

    fun text(id: Int) = view<TextView>(id).text.toString()
    fun shown(id: Int) = view<View>(id).visibility == View.VISIBLE
    fun fullScreen() = !shown(R.id.rlEPGGridParent)

    fun key(code: Int) {
        guide.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, code))
        guide.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, code))
        app.settle()
    }

    fun idle(seconds: Long) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))
        app.settle()
    }

    /** Channel ids whose stream URL the app asked for, oldest first. */
    fun streams() = backend.requestLines().filter { it.startsWith("GET /stream") }.map { it.substringAfter("ID=").substringBefore("&").substringBefore(" ") }

    fun menu(title: String) {
        val list = view<ListView>(R.id.lvNavigationMenu)
        (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.navigationmenutitle)!!.text == title }
            .findViewById<View>(R.id.navigationmenuitem)!!.performClick()
        app.settle()
    }

    fun buttons() = (app.dialog() as AlertDialog?)?.let { d ->
        listOf(AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL)
            .mapNotNull { d.getButton(it)?.takeIf { b -> b.visibility == View.VISIBLE }?.text?.toString() }
    }

    /** The guide's channel data as the backend sent it (to let an airing end without the wall clock). */
    fun channelData() = guide.epgViewModel.javaClass.getDeclaredField("epgRepository")
        .apply { isAccessible = true }.get(guide.epgViewModel).let { (it as EPGRepository).channels }
}
